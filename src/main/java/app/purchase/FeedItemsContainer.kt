/*
 * Declares the single operation for types whose item list is swapped as a whole.
 */
package app.purchase

/** Something whose whole item list can be replaced. */
interface FeedItemsContainer {
    fun replaceItems(newItems: List<ItemInfo>)
}
