package app.purchase

/**
 * A separate interface in this package whose implementers supply only an iterator.
 */
interface Sequence<out T> {
    /**
     * Returns an iterator over the elements of this sequence.
     */
    operator fun iterator(): Iterator<T>
}
