/*
 * inverseLerp(10, 30, 20) gives 0.5; values outside a..b fall outside 0..1.
 */
package dralalio.launcher.util

object MathUtil {
    /** Where [value] lies between [a] and [b], as a fraction (0 at a, 1 at b). */
    fun inverseLerp(a: Long, b: Long, value: Long): Float = (value - a).toFloat() / (b - a).toFloat()
}
