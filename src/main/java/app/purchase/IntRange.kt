package app.purchase

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    /** Checks whether the range is empty. */
    override fun isEmpty(): Boolean = first > last

    val start: Int
        get() = first

    val endInclusive: Int
        get() = last

    /**
     * All empty ranges are equal whatever their bounds, so 5..1 equals 1..0. hashCode returns -1
     * for every empty range to match.
     */
    override fun equals(other: Any?): Boolean =
            other is IntRange && (isEmpty() && other.isEmpty() ||
                    first == other.first && last == other.last)

    override fun hashCode(): Int =
            if (isEmpty()) -1 else (31 * first + last)

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Int. */
        val EMPTY: IntRange = IntRange(1, 0)
    }
}
