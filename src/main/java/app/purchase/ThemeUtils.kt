package app.purchase

import android.content.Context

/**
 * Decided from the theme's primary text colour alone, not from a background colour.
 */
fun isDarkTheme(context: Context): Boolean {
    val textColor = ThemeResolver.resolve(context, attr = android.R.attr.textColorPrimary)
    return with(ThemeResolver) { textColor.isDarkColor() }
}

fun pickByTheme(context: Context, value: ThemedValue): Int {
    val isDarkTheme = isDarkTheme(context)
    return value.select(!isDarkTheme)
}
