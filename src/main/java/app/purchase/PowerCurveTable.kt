package app.purchase

import kotlin.math.pow

/**
 * Lookup table of the curve 2.5 * x^1.5 sampled at 32 steps over [0, 1).
 * The curve is only computed once when this instance is created; indexes
 * past the end of the table read as 1.0.
 */
class PowerCurveTable {
    private val table = buildTable()

    private fun curve(x: Double) = x.pow(1.5) * 2.5

    private fun buildTable(): DoubleArray {
        val size = 32
        return DoubleArray(size) { i -> curve(i.toDouble() / size) }
    }

    fun lookup(x: Double): Double {
        // Truncates to a bucket. For example, x = 0.5 gives index 16 and 2.5 * 0.5^1.5 ≈ 0.884,
        // while x ≥ 1 gives 1.0.
        val idx = (x * table.size).toInt()
        return if (idx < table.size) table[idx] else 1.0
    }
}
