package app.purchase

@JvmName("collectionSizeOrDefault")
internal fun <T> Iterable<T>.collectionSizeOrDefault(default: Int): Int = if (this is Collection<*>) this.size else default

/**
 * Returns this iterable as a [Collection] for an operation with [collection], copying it when that is worth it.
 */
public fun <T> Iterable<T>.toCollection(collection: Iterable<T>): Collection<T> {
    if (this is Set<T>) return this
    if (this is Collection<T>) {
        // An argument collection with fewer than two elements makes copying pointless, so this
        // collection is returned unchanged.
        if (collection is Collection<T> && collection.size < 2) return this
        return if (this.isWorthConverting()) this.toList() else this
    }
    return this.toList()
}

/**
 * Only an ArrayList with more than two elements gets copied.
 */
private fun <T> Collection<T>.isWorthConverting(): Boolean = size > 2 && this is ArrayList<*>
