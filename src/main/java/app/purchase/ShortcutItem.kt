/*
 * A list tile for one app's create-shortcut activity that shows its label and icon and, when
 * tapped, hands off to the component's shortcut handler.
 */
package app.purchase

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.core.AppComponent

/** An app's create-shortcut activity; a tap starts the create-shortcut flow (request 5402). */
class ShortcutItem(component: AppComponent, val item: LauncherItem, private val icon: Drawable) : ListItem(component, 19) {
    override fun bind(holder: ItemAdapter.TileViewHolder) {
        // Throws ClassCastException if the adapter binds this item to any holder other than an
        // IconViewHolder.
        holder as IconViewHolder
        holder.headerTextView.text = item.label
        holder.setIconDrawable(icon)
    }

    /**
     * The flow starts only when the tapped view sits in an Activity; with any other context, the
     * tap does nothing.
     */
    override fun onClick(holder: ItemAdapter.TileViewHolder, view: View) {
        (view.context as? Activity)?.let { component.shortcutHandler.startCreateShortcut(it, item) }
    }
}
