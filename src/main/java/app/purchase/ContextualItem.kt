package app.purchase

import android.view.View
import dralalio.launcher.core.AppComponent

class ContextualItem(
    component: AppComponent,
    info: TileItem?,
    override val itemId: Int
) : ListItem(component, 9, info), RankedItem {

    override val itemInfo get() = ItemKind.ITEM_INFO

    /**
     * Same kind and id count as same content, even when built from different TileItem values.
     */
    override fun hasSameContent(other: AdapterItem?): Boolean {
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
     * Only the identical instance counts as the same item.
     */
    override fun isSameItem(other: AdapterItem?): Boolean {
        return this === other
    }

    override fun onItemLongClick(holder: TileAdapter.TileViewHolder, view: View?): Boolean {
        return super.onItemLongClick(holder, view)
    }

    override fun onItemChanged(position: Int) {
        super.onItemChanged(position)
    }

}
