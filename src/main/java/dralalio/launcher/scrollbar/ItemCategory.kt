/*
 * A scrollbar section key, ordered by an integer rank and then by label. Equality and hashing use
 * the same two fields, and equality also needs the same runtime class.
 */
package dralalio.launcher.scrollbar

/**
 * The scrollbar section of a list row or an item; sections sort by [order], then by [label].
 */
open class ItemCategory(val label: String, val order: Int = 0) : Comparable<ItemCategory> {
    val title: String get() = label

    override fun compareTo(other: ItemCategory): Int =
        if (order != other.order) order - other.order else label.compareTo(other.label)

    override fun equals(other: Any?): Boolean =
        other is ItemCategory && other.javaClass == javaClass && other.order == order && other.label == label

    override fun hashCode(): Int = label.hashCode() * 31 + order

    companion object {
        @JvmField
        val Default = ItemCategory("")

        fun defaultCategory(): ItemCategory = Default

        fun defaultLauncher(): ItemCategory = Default
    }
}
