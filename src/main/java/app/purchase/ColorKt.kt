package app.purchase

import android.graphics.Color

/**
 * Resolves a value for this dialog's [descriptor] through [SpanResolver.resolve].
 */
public fun CopyDialog.resolveSpan(
    startAt: Int? = null,
    endAt: Int? = null,
    repeat: ResultSupplier<Int>? = null
): Int = SpanResolver.resolve(
    descriptor,
    startAt,
    endAt,
    repeat
)

/**
 * Maps [target] for this dialog's [descriptor] through [SpanResolver.map].
 */
public fun CopyDialog.mapValues(
    target: IntArray,
    mapper: EventHandler<Int?, Int>? = null
): IntArray = SpanResolver.map(
    descriptor,
    target,
    mapper
)

/**
 * Returns this color with its alpha channel replaced by [alphaChannel], given from 0 to 1.
 */
public fun Int.withAlpha(alphaChannel: Float): Int = Color.argb(
    (0xFF * alphaChannel).toInt(),
    Color.red(this),
    Color.green(this),
    Color.blue(this)
)
