/*
 * A Kotlin Function marker type exposing its value as result.
 */
package app.purchase

interface ResultSupplier<out R> : Function<R> {

    val result: R
}
