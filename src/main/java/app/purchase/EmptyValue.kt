/*
 * Wraps any nullable value and renders it as Empty[value] in toString.
 */
package app.purchase

internal class EmptyValue(@JvmField val value: Any?) {

    override fun toString(): String {
        return "Empty[" + value + "]"
    }
}
