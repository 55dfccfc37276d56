/*
 * Defines a list row, passing view type 9 to ListItem, whose id is the tile's id when one is given
 * and otherwise its own itemId, plus the RankedItem contract used to compare rows.
 */
package app.purchase

import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.ItemKind

class ContextualItem(
    component: AppComponent,
    info: TileItem?,
    override val itemId: Int
) : ListItem(component, 9, info?.id ?: itemId.toLong()), RankedItem {

    override val itemInfo get() = ItemKind.ITEM_INFO

    /**
     * Content matches any RankedItem with equal kind and itemId, even one of another class or with
     * a different priority.
     */
    override fun isSameContent(other: ListItem): Boolean {
        if (this === other) {
            return true
        }
        if (other !is RankedItem) {
            return false
        }
        if (other.itemInfo != itemInfo || other.itemId != itemId) {
            return false
        }
        return true
    }

    override val priority: Int get() = 0

    /**
     * Only the same instance counts as the same item, so two rows with equal ids still differ
     * here.
     */
    override fun isSameItem(other: ListItem): Boolean {
        return this === other
    }

    override fun onLongClick(holder: ItemAdapter.TileViewHolder, view: View): Boolean {
        return super.onLongClick(holder, view)
    }

    override fun onItemMoved(position: Int, progress: Int) {
        super.onItemMoved(position, progress)
    }

}

/** A row told apart by its kind and id. */
interface RankedItem {
    val itemInfo: ItemKind
    val itemId: Int
    val priority: Int
}
