package app.purchase

/**
 * A [Transformer] with an associated [transformer]. The parent transformer may be chained as well.
 */
abstract class ChainedTransform<B : Input, E : B> (parent: Transformer<B>, private val transformer: ActivityCallback<in Input, out E>) :
    Transformer<E> {
    /**
     * Taking parent.root keeps every link in a chain pointing at the same non-chained base.
     */
    private val root: Transformer<*> = if (parent is ChainedTransform<*, *>) parent.root else parent

    override fun transform(input: Input): E = transformer.call(input)

    override fun isRootOf(transformer: Transformer<*>) = transformer === this || root === transformer
}
