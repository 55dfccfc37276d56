package app.purchase

import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ItemCategory

class TitleItem(app: AppComponent, override val item: ItemCategory) :
  ListItem(app, 8, item.title) {

  override fun isSameItem(other: ListItem): Boolean = this == other

  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    return other is TitleItem && super.equals(other) && item == other.item
  }

  /**
   * Uses only item, which stays consistent with equals because equal TitleItems have equal items.
   */
  override fun hashCode(): Int = item.hashCode()

  override fun bind(holder: ItemAdapter.ItemHolder) {
    // Throws IllegalArgumentException for any other holder type.
    require(holder is ItemAdapter.HeaderViewHolder)
    holder.headerText.setText(item.label)
    holder.headerText.setVisibility(View.VISIBLE)
  }
}
