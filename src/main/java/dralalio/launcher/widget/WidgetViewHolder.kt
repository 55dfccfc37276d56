/*
 * A plain tile holder that only adds a lookup of the frame a home widget's view is placed in.
 */
package dralalio.launcher.widget

import android.view.View
import android.widget.FrameLayout
import app.purchase.ItemAdapter
import app.purchase.ItemClickListener
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent

/** The holder of a home widget row (viewTypes 18 and 20): the widget's view goes into [container]. */
open class WidgetViewHolder(host: AppComponent, clickListener: ItemClickListener, view: View)
    : ItemAdapter.TileViewHolder(host, clickListener, view) {
    /**
     * Looked up once at construction. A layout without widget_container fails here with a null
     * error.
     */
    val container: FrameLayout = view.findViewById(R.id.widget_container)
}
