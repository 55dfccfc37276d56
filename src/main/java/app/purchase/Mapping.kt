package app.purchase

interface Mapping<K, out V> : kotlin.reflect.KProperty<V>,
        (K) -> V {
    fun get(
            key: K
    ): V

    interface Accessor<K, out V> : kotlin.reflect.KProperty.Getter<V>, (K) -> V
    /**
     * Returns an Accessor, which also reads the value as a property getter.
     */
    fun accessor(): Accessor<K, V>
}
