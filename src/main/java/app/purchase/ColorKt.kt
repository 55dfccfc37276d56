package app.purchase

import android.content.Context
import android.graphics.Color
import com.afollestad.materialdialogs.utils.MDUtil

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
    mapper: ((Int) -> Int)? = null
): IntArray = SpanResolver.map(
    descriptor,
    target,
    mapper
)

/**
 * Returns this color with its alpha channel replaced by [alphaChannel], given from 0 to 1.
 */
/** The colour resolvers of material-dialogs under the names above; descriptor is the window context. */
private object SpanResolver {
    fun resolve(context: Context, res: Int?, attr: Int?, fallback: ResultSupplier<Int>?): Int =
        MDUtil.resolveColor(context, res, attr, fallback?.let { supplier -> { supplier.result } })

    fun map(context: Context, attrs: IntArray, fallback: ((Int) -> Int)?): IntArray = MDUtil.resolveColors(context, attrs, fallback)
}

private val CopyDialog.descriptor get() = windowContext

public fun Int.withAlpha(alphaChannel: Float): Int = Color.argb(
    (0xFF * alphaChannel).toInt(),
    Color.red(this),
    Color.green(this),
    Color.blue(this)
)
