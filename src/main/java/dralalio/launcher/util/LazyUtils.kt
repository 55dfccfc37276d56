/*
 * Provides lazy values without locking, for things read on one thread only.
 */
package dralalio.launcher.util

object LazyUtils {
    /** A lazy value for one thread (views, services of an activity). */
    fun <T> lazy(initializer: () -> T): Lazy<T> = kotlin.lazy(LazyThreadSafetyMode.NONE, initializer)
}
