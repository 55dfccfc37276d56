/*
 * Inflates the hint row layout without attaching it to the parent, because the list attaches
 * holders itself, and passes the view to IconViewHolder with the caller's autoLoadIcon choice.
 */
package app.purchase

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent

/** The holder of a search hint row (viewType 22): icon, title and a second line for the hint. */
class HintRowHolder(host: AppComponent, clickListener: ItemClickListener, parent: ViewGroup, autoLoadIcon: Boolean)
    : IconViewHolder(host, clickListener,
        LayoutInflater.from(parent.context).inflate(R.layout.tile_hint_row, parent, false), autoLoadIcon = autoLoadIcon) {
    val hintView: TextView = itemView.findViewById(R.id.hint_text_view)
    /**
     * Another name for hintView, not a separate view: both return the same TextView.
     */
    val secondaryView: View get() = hintView
}
