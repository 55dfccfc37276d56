/*
 * Declares slicing by count: take gives the first size elements, and skip gives the ones after the
 * first count.
 */
package app.purchase

/**
 * A sequence that can hand out its first elements, or all but its first elements, as another
 * sequence without iterating.
 */
interface IntSlicer {
    fun take(size: Int): Sequence<Nothing>

    fun skip(count: Int): Sequence<Nothing>
}
