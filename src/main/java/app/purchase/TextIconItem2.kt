/*
 * A list item that shows a text and an icon in an InfoViewHolder. bind writes each value only when
 * the view currently shows something different. isSameContent adds the text and icon to the
 * parent's content check.
 */
package app.purchase

import android.graphics.drawable.Drawable
import dralalio.launcher.core.AppComponent

abstract class TextIconItem2(component: AppComponent, viewType: Int, itemId: Long,
                    private val text: CharSequence,
                    private val icon: Drawable) : ListItem(component, viewType, itemId), HsiItem {

    private fun ItemAdapter.InfoViewHolder.bindText() = headerText.setText(text)

    /**
     * This relies on the equals method of the CharSequence types, so equal characters in different
     * sequence types can still count as changed.
     */
    private fun ItemAdapter.InfoViewHolder.isTextChanged() = text != headerText.text

    /**
     * Drawable does not override equals, so this is an identity check, and a different instance of
     * the same image rebinds.
     */
    private fun ItemAdapter.InfoViewHolder.isIconChanged() = icon != iconImage.drawable

    private fun ItemAdapter.InfoViewHolder.bindIcon() {
        iconImage.setImageDrawable(icon)
    }

    override fun isSameContent(other: ListItem): Boolean {
        if (!super.isSameContent(other)) return false
        if (other !is TextIconItem2) return false
        // Both text and icon must match, using the same comparisons as the holder checks above.
        return text == other.text && icon == other.icon
    }

    override fun bind(holder: ItemAdapter.TileViewHolder) {
        // Any other holder type fails with IllegalArgumentException, which carries the holder in
        // its message.
        require(holder is ItemAdapter.InfoViewHolder) { "Failed requirement for $holder" }

        if (holder.isTextChanged()) {
            holder.bindText()
        }
        if (holder.isIconChanged()) {
            holder.bindIcon()
        }
    }
}
