/*
 * Draws a fixed title and icon into an info view holder, writing each only when it differs from
 * what the holder shows, so rebinding an unchanged row leaves its views alone.
 */
package app.purchase

import android.graphics.drawable.Drawable
import dralalio.launcher.core.AppComponent

abstract class IconTextPreference(
    component: AppComponent, type: Int, private val title: CharSequence, private val icon: Drawable,
    key: Long
) : ListItem(component, type, key) {
    private fun bindTitle(holder: ItemAdapter.InfoViewHolder) {
        holder.headerText.text = title
    }

    private fun isTitleChanged(holder: ItemAdapter.InfoViewHolder): Boolean = title != holder.headerText.text

    private fun isIconChanged(holder: ItemAdapter.InfoViewHolder): Boolean = icon != holder.iconImage.drawable

    private fun bindIcon(holder: ItemAdapter.InfoViewHolder) {
        holder.iconImage.setImageDrawable(icon)
    }

    override fun bind(holder: ItemAdapter.TileViewHolder) {
        // Throws IllegalArgumentException for any other holder type, since the title and icon
        // views exist only on InfoViewHolder.
        require(holder is ItemAdapter.InfoViewHolder)
        if (isTitleChanged(holder)) {
            bindTitle(holder)
        }
        if (isIconChanged(holder)) {
            bindIcon(holder)
        }
    }
}
