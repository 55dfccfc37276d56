package app.purchase

/**
 * A mutable map that also declares lookup, which returns V for a key.
 */
internal interface LookupMap<K, V> : MutableMap<K, V> {
    fun lookup(key: K): V
}
