package app.purchase

/**
 * An iterable without any elements; slicing it always yields itself.
 */
public object EmptyIterable : Sequence<Nothing>,
    IntSlicer {

    /**
     * Iteration ends at once; take and skip ignore their argument, so any count returns this
     * object.
     */
    override fun iterator(): Iterator<Nothing> = emptyList<Nothing>().iterator()

    /**
     * @returns this will always return an [EmptyIterable].
     */
    public override fun take(
        size: Int
    ): EmptyIterable = EmptyIterable

    /**
     * @returns this will always return an [EmptyIterable].
     */
    public override fun skip(
        count: Int
    ): EmptyIterable = EmptyIterable
}
