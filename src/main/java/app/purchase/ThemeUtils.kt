package app.purchase

import android.content.Context

/**
 * Decided from the theme's primary text colour alone (light text means a dark theme), not from a
 * background colour.
 */
fun isDarkTheme(context: Context): Boolean {
    val textColor = ThemeResolver.resolve(context, attr = android.R.attr.textColorPrimary)
    return with(ThemeResolver) { !textColor.isDarkColor() }
}

fun pickByTheme(context: Context, value: ThemedValue): Int {
    val isDarkTheme = isDarkTheme(context)
    return value.select(!isDarkTheme)
}

object ThemeResolver {
    fun resolve(context: Context, attr: Int): Int {
        val a = context.obtainStyledAttributes(intArrayOf(attr))
        val color = a.getColor(0, 0)
        a.recycle()
        return color
    }

    fun Int.isDarkColor(): Boolean = androidx.core.graphics.ColorUtils.calculateLuminance(this) < 0.5
}

/** A value with a light-theme and a dark-theme variant. */
class ThemedValue(private val light: Int, private val dark: Int) {
    fun select(light: Boolean): Int = if (light) this.light else dark
}
