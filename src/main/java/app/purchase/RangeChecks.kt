/*
 * Throws when the end index exceeds the size; equal is allowed.
 */
package app.purchase

fun checkFromToIndex(toIndex: Int, size: Int) {
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}
