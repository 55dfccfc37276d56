package app.purchase

internal open class Sequences : SequencesBase() {
    companion object {
        @JvmStatic
        fun <T> fromIterator(source: Iterator<T>): LazySequence<T> {
            // Every call to iterator() returns the same source, so the sequence can be traversed
            // once; later traversals resume where the earlier one stopped.
            return ensureWrapped(object : LazySequence<T> {
                override fun iterator(): Iterator<T> {
                    return source
                }
            })
        }

        @JvmStatic
        fun <T> empty(): LazySequence<T> {
            return EmptyItemSequence
        }

        // Wraps the sequence unless it is already wrapped.
        @JvmStatic
        fun <T> ensureWrapped(sequence: LazySequence<T>): LazySequence<T> {
            // Prevents wrapping an already wrapped sequence a second time.
            if (sequence is WrappedSequence) {
                return sequence
            }
            return WrappedSequence(sequence)
        }
    }
}
