package app.purchase

import android.graphics.Color
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.utils.MDUtil

/**
 * Resolves a colour for this dialog's [windowContext] through [MDUtil.resolveColor].
 */
public fun MaterialDialog.resolveColor(
    res: Int? = null,
    attr: Int? = null,
    fallback: ResultSupplier<Int>? = null
): Int = MDUtil.resolveColor(
    windowContext,
    res,
    attr,
    fallback?.let { supplier -> { supplier.result } }
)

/**
 * Resolves [attrs] for this dialog's [windowContext] through [MDUtil.resolveColors].
 */
public fun MaterialDialog.resolveColors(
    attrs: IntArray,
    fallback: ((Int) -> Int)? = null
): IntArray = MDUtil.resolveColors(
    windowContext,
    attrs,
    fallback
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
