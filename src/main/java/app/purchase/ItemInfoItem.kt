/*
 * Builds the check-box rows of a selection screen. Each row's selected state is fixed when the row
 * is built. A tap does not change the row; it asks the screen to set the item's selection, and the
 * shown state changes only when a row with the new value is bound. Because selected is part of
 * both isSameContent and equals, rows for one item that differ only in selection count as changed.
 */
package app.purchase

import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ScrollbarEntry
import dralalio.launcher.util.IdFactory

/**
 * A row of SelectItemInfoScreen: the item with a check box; a tap selects or unselects it.
 * [header] is the scrollbar section the row starts, [reorderable] rows can be dragged.
 */
class ItemInfoItem(
    component: AppComponent,
    private val screen: SelectItemInfoScreen,
    val item: ItemInfo,
    private val selected: Boolean,
    id: Long = IdFactory.encodeSqlKeyRead(item),
    val header: ScrollbarEntry? = null,
    private val reorderable: Boolean = false,
) : ListItem(component, 10, id), DraggableItem {
    override fun isDraggable(): Boolean = reorderable

    override fun bind(holder: ItemAdapter.TileViewHolder) {
        // Holders of any other kind are left unbound.
        val checkable = holder as? ItemAdapter.CheckableViewHolder ?: return
        checkable.headerTextView.text = item.getTitle()
        checkable.iconImageView.setImageDrawable(item.getIcon())
        checkable.checkBox.isChecked = selected
    }

    override fun onClick(holder: ItemAdapter.TileViewHolder, view: View) {
        // Passes the opposite of the shown value, so tapping a checked row asks for it to be
        // unselected.
        screen.setItemSelected(item, !selected)
    }

    override fun isSameContent(other: ListItem): Boolean =
        other is ItemInfoItem && other.item == item && other.selected == selected && other.reorderable == reorderable

    /**
     * Adds selected to the base identity check; hashCode stays on id alone, which equal rows still
     * share.
     */
    override fun equals(other: Any?): Boolean = super.equals(other) && other is ItemInfoItem && other.selected == selected

    override fun hashCode(): Int = super.hashCode()
}

/** The header row of a selection screen (viewType 8): the screen's title. */
class HeaderItem(component: AppComponent, val iconRes: Int, private val screen: Screen? = null) : ListItem(component, 8) {
    override fun bind(holder: ItemAdapter.TileViewHolder) {
        (holder as? ItemAdapter.HeaderViewHolder)?.headerText?.text = screen?.getTitle()
    }
}
