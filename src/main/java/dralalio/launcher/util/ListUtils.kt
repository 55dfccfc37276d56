/*
 * List helper: prepend(listOf(2, 3), 1) gives a new list [1, 2, 3].
 */
package dralalio.launcher.util

object ListUtils {
    /** A new list of [item] followed by [list]. */
    fun <T> prepend(list: List<T>, item: T): List<T> = listOf(item) + list
}
