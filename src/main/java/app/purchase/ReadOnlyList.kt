package app.purchase

/** A read-only list of items that is itself an item.
 * Simple wrapper around the given List<Item>.
 */
class ReadOnlyList(private val items: List<Item>) : Item(), List<Item> {
    fun indexOfElement(element: Item): Int = items.indexOf(element)

    override fun contains(element: Item): Boolean = containsItem(element)

    override fun containsAll(elements: Collection<Item>): Boolean = items.containsAll(elements)

    fun containsItem(element: Item): Boolean = items.contains(element)

    /**
     * Equal to any List with the same elements in the same order, not only to another
     * ReadOnlyList, because the comparison is handed to the wrapped list.
     */
    override fun equals(other: Any?): Boolean = items == other

    /**
     * Uses the wrapped list's hash, so lists that are equal under equals also hash alike.
     */
    override fun hashCode(): Int {
        return items.hashCode()
    }

    override fun indexOf(element: Item): Int = indexOfElement(element)

    override fun isEmpty(): Boolean = items.isEmpty()

    override fun iterator(): Iterator<Item> = items.iterator()

    fun itemCount(): Int = items.size

    override fun lastIndexOf(element: Item): Int = lastIndexOfElement(element)

    override fun listIterator(): ListIterator<Item> = items.listIterator()

    override fun listIterator(index: Int): ListIterator<Item> = items.listIterator(index)

    override val size: Int get() = itemCount()

    override fun subList(fromIndex: Int, toIndex: Int): List<Item> = items.subList(fromIndex, toIndex)

    /**
     * Joins with "," and no space, so items a and b print as [a,b] rather than the usual [a, b].
     */
    override fun toString(): String = items.joinToString(",", "[", "]")

    override fun get(index: Int): Item = items[index]

    fun lastIndexOfElement(element: Item): Int = items.lastIndexOf(element)


}
