package app.purchase

interface Mapping<K, out V> : ValueSource<V>,
        EventHandler<K, V> {
    fun get(
            key: K
    ): V

    interface Accessor<K, out V> : ResultCallback<V>, EventHandler<K, V>
    /**
     * Returns an Accessor, which also delivers values through ResultCallback.
     */
    fun accessor(): Accessor<K, V>
}
