/*
 * Shows an ItemInfo as a list tile. On bind it fills an IconViewHolder with the item's label and
 * starts its icon load. A tap hands off to info.open, and a long press to AnchoredDialog.
 * isSameContent lets the list tell whether a tile with the same item still needs a redraw.
 */
package app.purchase

import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ItemCategory
import dralalio.launcher.util.IdFactory

/**
 * The tile of an app or shortcut (viewType 0): label and icon of [info]; a tap opens it, a long
 * press shows its details next to the tile.
 */
open class AppItem(
    component: AppComponent,
    @get:JvmName("info") val info: ItemInfo,
    override val category: ItemCategory = info.category,
    viewType: Int = 0,
) : ListItem(component, viewType, IdFactory.encodeSqlKeyRead(info)) {

    // flag 4: the adapter may load the icon of info into the tile
    override val flags: Int get() = 4

    fun getInfo(): ItemInfo = info

    /** Drops the cached icon, so the next bind loads it again. */
    fun refresh() {
        info.isSelected = false
    }

    override fun bind(holder: ItemAdapter.TileViewHolder) {
        // Runs on every bind, so the tile always shows the item's current label and icon.
        val iconHolder = holder as? IconViewHolder ?: return
        iconHolder.headerTextView.text = info.label
        info.setImageAsync(iconHolder)
    }

    override fun onClick(holder: ItemAdapter.TileViewHolder, view: View) {
        info.open(component, view)
    }

    override fun onLongClick(holder: ItemAdapter.TileViewHolder, view: View): Boolean {
        AnchoredDialog.showAtView(component, view, info)
        return true
    }

    /**
     * Besides equal infos, the labels must match too, so a renamed item counts as changed content
     * and gets rebound.
     */
    override fun isSameContent(other: ListItem): Boolean =
        other is AppItem && other.info == info && other.info.label == info.label
}
