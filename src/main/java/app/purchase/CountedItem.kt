/*
 * A Kotlin Function that also exposes an integer count() method.
 */
package app.purchase

interface CountedItem<R> : kotlin.Function<R> {
    fun count(): Int
}
