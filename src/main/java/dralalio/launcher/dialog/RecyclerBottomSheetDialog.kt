/*
 * Shows a bottom sheet holding a RecyclerView, built from the dialog_recycler_view layout. The
 * secondary constructor resolves a string resource for the title, with 0 meaning no title. Each
 * view is looked up in sheetContent as properties initialize. The header and pro badge are treated
 * as optional because the lookup may return null.
 */
package dralalio.launcher.dialog

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import app.purchase.setProVisible
import dralalio.launcher.R
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.applyInsetsListener

open class RecyclerBottomSheetDialog<Model : NavigationItem>
(host: DialogHost, fp: Model, title: CharSequence?, isPro: Boolean)
    : BottomSheetDialogBase<Model>(host, fp, R.layout.dialog_recycler_view) {

    constructor(host: DialogHost, fp: Model, @StringRes title: Int=0, isPro: Boolean=false)
            : this(host, fp, if (title != 0) host.activity.getString(title) else null, isPro)

    protected val titleView = sheetContent.findViewById<TextView>(R.id.title_text_view).apply {
        // A null or empty title collapses the title view with GONE, so it takes no space.
        if (title.isNullOrEmpty())
            visibility = View.GONE
        else {
            visibility = View.VISIBLE
            text = title
        }
    }
    protected val recyclerView = sheetContent.findViewById<RecyclerView>(R.id.recycler_view).apply {
        applyInsetsListener { v, insets, def, _ ->
            val bottom = insets.systemWindowInsetBottom + def.bottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottom)
        }
    }
    private val headerView = (sheetContent.findViewById<View>(R.id.header_view))?.also {view ->
        if (FeatureFlags.hasHeaderShadow) {
            recyclerView.setOnScrollChangeListener { _, _, _, _, _ ->
                view.isSelected = recyclerView.canScrollVertically(-1)
            }
        }
    }
    private val proBadgeView = (sheetContent.findViewById<View>(R.id.pro_badge))?.also {
        it.setProVisible(isPro)
    }
    /**
     * The bottom button is only looked up here and is left for subclasses to set up.
     */
    protected val bottomButton = sheetContent.findViewById<TextView>(R.id.bottom_button)

}
