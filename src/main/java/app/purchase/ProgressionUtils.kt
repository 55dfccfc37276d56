/*
 * Finds the last value of an integer progression from start toward end, using floor modulo so
 * negative values line up; a zero step throws.
 */
package app.purchase

private fun floorMod(a: Int, b: Int): Int {
    val m = a % b
    val r = m + b
    return if (m < 0) r else m
}

fun getProgressionLast(start: Int, end: Int, step: Int): Int {
    return when {
        // Example: start 1, end 10, step 4 gives differenceModulo 1, so the result is 9.
        step > 0 -> if (start < end) end -
                differenceModulo(end, start, step) else end

        step < 0 -> if (start > end) end +
                differenceModulo(start, end, -step) else end

        else -> throw IllegalArgumentException("Step is zero.")
    }
}

private fun differenceModulo(a: Int, b: Int, c: Int): Int {
    return floorMod(floorMod(a, c) - floorMod(b, c), c)
}
