/*
 * List entry for a category header that binds the category label and takes its equality from the
 * category.
 */
package app.purchase

import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ItemCategory
import dralalio.launcher.util.IdFactory

class TitleItem(app: AppComponent, val item: ItemCategory) :
  ListItem(app, 8, IdFactory.encodeIntId(item.hashCode() and Int.MAX_VALUE)) {

  override fun isSameItem(other: ListItem): Boolean = this == other

  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    return other is TitleItem && super.equals(other) && item == other.item
  }

  /**
   * Equal TitleItems always share a hash, since equals also requires item equality.
   */
  override fun hashCode(): Int = item.hashCode()

  override fun bind(holder: ItemAdapter.TileViewHolder) {
    // Any other holder type throws IllegalArgumentException.
    require(holder is ItemAdapter.HeaderViewHolder)
    holder.headerText.setText(item.label)
    holder.headerText.setVisibility(View.VISIBLE)
  }
}
