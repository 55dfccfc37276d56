/*
 * A blank list row of fixed pixel height that pads the list. Two spacers are equal only when the
 * superclass check passes and their heights match, and content sameness reuses that equality.
 */
package app.purchase

import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ItemCategory
import dralalio.launcher.util.IdFactory
import dralalio.launcher.util.ViewUtils
import java.util.Objects

open class SpacerItem(component: AppComponent, viewType: Int, id: Long, private val height: Int)
    : ListItem(component, viewType, id), PaddingItem {
    override val fullWidthPlaceholder: Int = 0
    override val padding: PaddingType = PaddingType.PADDING_TOP

    constructor(component: AppComponent, height: Int) : this(component, 1,
            IdFactory.nextOverflowId(), height)

    /**
     * ListItem and PaddingItem both supply isSelectable, so Kotlin needs an explicit choice, and
     * this picks ListItem's version over PaddingItem's default of false.
     */
    override fun isSelectable(): Boolean = super<ListItem>.isSelectable()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpacerItem) return false
        if (!super.equals(other)) return false
        if (height != other.height) return false
        return true
    }

    override fun hashCode(): Int {
        // Only height is hashed, so spacers that are equal always share a hash.
        return Objects.hash(height)
    }

    override fun isSameContent(other: ListItem) = equals(other)

    /**
     * Left empty, so spacers keep no selection state.
     */
    override fun setSelected(selected: Boolean) {

    }

    override fun bind(holder: ItemAdapter.TileViewHolder) {
        // The height is set only when it differs, which avoids redundant layout changes on
        // rebinding.
        if (holder.itemView.height != height) {
            ViewUtils.setViewHeight(holder.itemView, height)
        }
    }

    override val category: ItemCategory get() = ItemCategory.Default

    override fun toString(): String {
        return "HQbuyBSzdNwcUg"
    }
}

/** A row that only pads the list. */
interface PaddingItem {
    val fullWidthPlaceholder: Int
    val padding: PaddingType
    fun isSelectable(): Boolean = false
}

enum class PaddingType { PADDING_TOP }
