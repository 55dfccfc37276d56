/*
 * Returns a collection's size, or the given default for other iterables.
 */
package app.purchase

@JvmName("collectionSizeOrDefault")
internal fun <T> Iterable<T>.collectionSizeOrDefault(default: Int): Int = if (this is Collection<*>) this.size else default
