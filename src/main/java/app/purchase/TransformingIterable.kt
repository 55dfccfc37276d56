/*
 * Converts elements only on demand: each iterator() call opens a fresh source iterator, and
 * nothing is cached between passes.
 */
package app.purchase

/** Lazily maps each element of [source] through [transformer]. */
class TransformingIterable<T, R>(
    private val source: Sequence<T>,
    private val transformer: (T) -> R,
) : Sequence<R> {
    override fun iterator(): Iterator<R> {
        return object : Iterator<R> {
            private val sourceIterator = source.iterator()

            override fun hasNext(): Boolean {
                return sourceIterator.hasNext()
            }

            /**
             * The transformer runs once per next call; when the source is exhausted, the exception
             * comes from the source's own next.
             */
            override fun next(): R {
                return transformer(sourceIterator.next())
            }
        }
    }
}
