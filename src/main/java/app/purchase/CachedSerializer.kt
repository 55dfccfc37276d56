package app.purchase

abstract class CachedSerializer(parent: Continuation<Any?>?,
                                parentDescriptor: ClassDescriptor?)
    : BaseContinuation(parent) {
    override val descriptor: ClassDescriptor? = parentDescriptor
    @Transient
    private var cachedSerializer: Continuation<Any?>? = null

    constructor(parent: Continuation<Any?>?) : this(parent, parent?.descriptor)

    /**
     * Only a value made by the factory is released, never this; the cache is then marked released.
     */
    override fun clearCache() {
        cachedSerializer?.let {
            if (it !== this) {
                descriptor!![ContinuationFactory.Key]!!.release(it)
            }
        }
        cachedSerializer = ReleasedContinuation
    }

    /**
     * The first call caches the factory result, or this without a factory; later calls return the
     * cache.
     */
    fun InternalHexConverter(): Continuation<Any?> {
        return cachedSerializer ?: (descriptor!![ContinuationFactory.Key]?.create(this) ?: this).also {
            cachedSerializer = it
        }
    }
}
