/*
 * Context and drawable extensions for reading theme attributes and dimensions and for tinting and
 * copying drawables, plus an object that forwards to some of them. Each theme reader resolves the
 * attribute into a TypedValue, by default a fresh one with references followed, and returns one of
 * its fields. withStyledAttributes always recycles its TypedArray, and resolveColors uses it to
 * build a two-colour drawable.
 */
package dralalio.launcher.util

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.Px
import androidx.core.graphics.drawable.DrawableCompat
import dralalio.launcher.R

@Px
fun Context.getDimension2(@DimenRes id: Int): Float = resources.getDimension(id)

fun Context.getThemeAttrData(@AttrRes attr: Int, tv: TypedValue = TypedValue(), resolveRefs : Boolean = true): Int {
    theme.resolveAttribute(attr, tv, resolveRefs)
    return tv.data
}

inline val Context.density get() = resources.displayMetrics.density

fun Context.getThemeAttrResourceId(@AttrRes attr: Int, tv: TypedValue = TypedValue(), resolveRefs : Boolean = true): Int {
    theme.resolveAttribute(attr, tv, resolveRefs)
    return tv.resourceId
}

fun Context.getThemeAttrBoolean(@AttrRes attr: Int, tv: TypedValue = TypedValue(), resolveRefs : Boolean = true): Boolean {
    theme.resolveAttribute(attr, tv, resolveRefs)
    // Any non-zero data counts as true.
    return tv.data != 0
}

fun Context.getThemeAttrDimension(@AttrRes attr: Int, tv: TypedValue = TypedValue(), resolveRefs : Boolean = true): Float {
    theme.resolveAttribute(attr, tv, resolveRefs)
    // The value is converted with the display metrics, so 4dp at density 2 gives 8 pixels.
    return tv.getDimension(resources.displayMetrics)
}

@Suppress("NOTHING_TO_INLINE")
inline fun mutateDrawable(drawable: Drawable): Drawable =
    DrawableCompat.wrap(drawable.mutate())

fun Context.resolveColors(drawable: Drawable): Drawable = withStyledAttributes(
    intArrayOf(
        R.attr.onBackgroundColor,
        R.attr.backgroundColorSecondary
    )
) {
    TwoColorDrawable(
        this@resolveColors,
        drawable,
        getColor(0, 0),
        getColor(1, 0)
    )
}

fun Drawable.tintDrawable(@ColorInt color: Int) {
    setTintList(null)
    setTint(color)
}

fun <T> Context.withStyledAttributes(
    attrs: IntArray,
    block: TypedArray.() -> T
) = obtainStyledAttributes(attrs).run {
    try {
        block()
    } finally {
        recycle()
    }
}

/** The helpers above under the names callers use (ThemeUtils.x). */
object ThemeUtils {
    @ColorInt
    fun getColorAttr(context: Context, @AttrRes attr: Int): Int = context.getThemeAttrData(attr)

    @Px
    fun getDimension2(context: Context, @DimenRes id: Int): Float = context.getDimension2(id)

    fun tintDrawableOrNull(drawable: Drawable?, @ColorInt color: Int): Drawable? = ViewUtils.tintDrawableOrNull(drawable, color)

    fun mutateDrawable(drawable: Drawable): Drawable = dralalio.launcher.util.mutateDrawable(drawable)
}
