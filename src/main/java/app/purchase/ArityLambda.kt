package app.purchase

public abstract class ArityLambda(private val arity: Int, completion: CompletionHandler<Any?>?) :
    CachedSerializer(completion), FunctionWithArity<Any?> {
    override fun count(): Int = arity

    /**
     * Without a cachedSerializer, the lambda's own description replaces the inherited text.
     */
    override fun toString(): String =
        if (cachedSerializer != null) super.toString() else ClassReference.describeLambda(this)
}
