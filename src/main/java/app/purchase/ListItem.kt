/*
 * Defines the list row base class and the interface the drag helper uses on the adapter. A row's
 * identity is its runtime class, viewType and id: equals checks all three and hashCode uses id.
 * isSameItem compares only viewType and id, and isSameContent defaults to equals. Subclasses
 * override bind, onClick and onLongClick to fill their holder and react to it.
 */
package app.purchase

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ItemCategory
import dralalio.launcher.util.IdFactory

typealias TileItem = ListItem

/**
 * One row of a screen's list. ItemAdapter creates the holder for [viewType], binds it with [bind]
 * and sends the holder's clicks to [onClick] and [onLongClick]; [id] is the adapter's stable id.
 */
open class ListItem(val component: AppComponent, val viewType: Int, val id: Long = IdFactory.nextOverflowId()) {
    fun component(): AppComponent = component

    /** Flag 4: the adapter loads the icon of the item's [AppItem.info] into its IconViewHolder. */
    open val flags: Int get() = 0

    /** The scrollbar section the row belongs to. */
    open val category: ItemCategory get() = ItemCategory.Default

    open fun bind(holder: ItemAdapter.TileViewHolder) {
    }

    open fun onClick(holder: ItemAdapter.TileViewHolder, view: View) {
    }

    /**
     * Returns false by default, so the long-press is not consumed.
     */
    open fun onLongClick(holder: ItemAdapter.TileViewHolder, view: View): Boolean = false

    /** Called while the row is dragged to [position]. */
    open fun onItemMoved(position: Int, progress: Int) {
    }

    /**
     * Compares viewType and id but not the class, so two row classes with the same viewType and id
     * count as the same item here, while equals says they differ.
     */
    open fun isSameItem(other: ListItem): Boolean = viewType == other.viewType && id == other.id

    /**
     * Defaults to equals, so a subclass that shows extra state must include it in equals or
     * override this, as ItemInfoItem does.
     */
    open fun isSameContent(other: ListItem): Boolean = this == other

    open fun isSelectable(): Boolean = false

    open fun setSelected(selected: Boolean) {
    }

    override fun equals(other: Any?): Boolean =
        other is ListItem && other.javaClass == javaClass && other.viewType == viewType && other.id == id

    /**
     * Only id is hashed, which fits equals because equal rows always have equal ids.
     */
    override fun hashCode(): Int = id.hashCode()
}

/** What the list's drag helper (ItemDragCallback) asks of the adapter. */
interface ItemDragCallbacks {
    fun isItemPinned(item: TileItem): Boolean
    fun onItemMove(from: Int, to: Int): Boolean
    fun onDragged(holder: ItemAdapter.TileViewHolder, progress: Int)
    fun onDragEnd(holder: ItemAdapter.TileViewHolder)
    fun onItemCleared(holder: ItemAdapter.TileViewHolder)
    fun onItemDropped(holder: RecyclerView.ViewHolder)
    fun loadIcon(holder: ItemAdapter.TileViewHolder, reload: Boolean)
    fun itemAt(holder: RecyclerView.ViewHolder): TileItem?
}
