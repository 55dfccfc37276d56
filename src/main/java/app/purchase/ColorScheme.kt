package app.purchase

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.imported.ContrastColors
import dralalio.launcher.util.FeatureFlags

/** Class for storing, extracting, and constructing the four colors and the light-text flag that make up
 * the launcher's wallpaper-based color scheme.
 */
class ColorScheme private constructor(
    @ColorInt val primaryColor: Int,
    @ColorInt val titleTextColor: Int,
    @ColorInt val bodyTextColor: Int,
    @ColorInt val underneathWhiteText: Int,
    private val primaryTextColorLight: Boolean
) {
    companion object {
        /** Builds a scheme for [backgroundColor]; when that color is not light, the color under white
         * text is adjusted to reach the required contrast. */
        fun fromColor(context: Context, @ColorInt backgroundColor: Int): ColorScheme {
            // cc.isLight decides whether the color under white text is adjusted, and it also
            // becomes the stored light-text flag.
            val cc = ColorInfo(backgroundColor)
            val contrast = 4.5f
            // Stays equal to backgroundColor unless the contrast step below replaces it.
            var a12sPrimaryColor = backgroundColor
            // Light backgrounds are never adjusted. Other backgrounds are always adjusted when the
            // flag is off. When it is on, they are adjusted only if the system bar icon color has
            // less than 4.5 contrast against the background.
            val shouldReformatColor = !cc.isLight && if (FeatureFlags.contrastFixEnabled) {
                val colorRatio: Float = ContextCompat.getColor(context, R.color.light_system_bar_dark_icon_color).colorRatio(a12sPrimaryColor)
                // This threshold repeats the value held in contrast, so change both together.
                colorRatio < 4.5f
            } else {
                true
            }

            if (shouldReformatColor) {
                // Passes contrast as the ratio to reach against white, starting from
                // backgroundColor.
                a12sPrimaryColor = ContrastColors.findContrastColor(backgroundColor, Color.WHITE, false, contrast)
            }
            return ColorScheme(
                backgroundColor,
                cc.titleTextColor(),
                cc.bodyTextColor(),
                a12sPrimaryColor,
                cc.isLight
            )
        }

        /** Get a color scheme by interpreting color styles from the resources file  */
        fun lightScheme(context: Context): ColorScheme {
            // Title and body text share one color.
            return ColorScheme(
                ContextCompat.getColor(context, R.color.background_light),
                ContextCompat.getColor(context, R.color.on_background_light),
                ContextCompat.getColor(context, R.color.on_background_light),
                ContextCompat.getColor(context, R.color.grey_600),
                true
            )
        }

        /** Get a color scheme by interpreting color styles from the resources file  */
        fun greyScheme(context: Context): ColorScheme {
            return ColorScheme(
                ContextCompat.getColor(context, R.color.grey_100),
                ContextCompat.getColor(context, R.color.grey_600),
                ContextCompat.getColor(context, R.color.grey_900),
                ContextCompat.getColor(context, R.color.grey_100),
                true
            )
        }

        /**
         * Get the color scheme for the blacklisted launcher. Interpret the color styles from the
         * resource file.
         */
        fun blacklistScheme(context: Context): ColorScheme {
            // Primary and under-white-text colors come from the same resource, and the text is not
            // marked light.
            return ColorScheme(
                ContextCompat.getColor(context, R.color.blacklist_color_primary),
                ContextCompat.getColor(context, R.color.blacklist_color_primary_text),
                ContextCompat.getColor(
                    context,
                    R.color.blacklist_color_primary_text
                ),
                ContextCompat.getColor(context, R.color.blacklist_color_primary),
                false
            )
        }

        /** Construct a ColorScheme from a shared prefs storage file if it has been created. Returns
         * null if it has not.  */
        fun fromPreferences(preferences: SharedPreferences): ColorScheme? {
            // 0 is both the default and a valid color int, so a stored fully transparent color
            // reads as missing. The keys must match those written in save.
            val primaryColor = preferences.getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR", 0)
            val titleTextColor = preferences.getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_TITLE_TEXT_COLOR", 0)
            val bodyTextColor = preferences.getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_BODY_TEXT_COLOR", 0)
            val underneathWhiteText = preferences.getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR_UNDERNEATH_WHITE_TEXT", 0)
            // This flag is not checked below, so a missing value reads as false.
            val isPrimaryColorLight = preferences.getBoolean(
                "dralalio.launcher.key.WALLPAPER_IS_PRIMARY_TEXT_COLOR_LIGHT", false
            )

            // check to see that all of these have been populated (no default int values still set)
            return if (primaryColor != 0 && titleTextColor != 0 && bodyTextColor != 0 && underneathWhiteText != 0) {
                // Built only when all four colors are non-zero, the same rule isComplete uses.
                // Otherwise null.
                ColorScheme(
                    primaryColor, titleTextColor, bodyTextColor,
                    underneathWhiteText, isPrimaryColorLight
                )
            } else null
        }
    }

    /**
     * Save this color scheme to the shared preferences storage file.  */
    fun save(editor: SharedPreferences.Editor) {
        // Only stages the values; the caller must apply or commit the editor for them to persist.
        editor.putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR", primaryColor)
            .putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_TITLE_TEXT_COLOR", titleTextColor)
            .putInt(
                "dralalio.launcher.key.WALLPAPER_PRIMARY_BODY_TEXT_COLOR",
                bodyTextColor
            )
            .putInt(
                "dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR_UNDERNEATH_WHITE_TEXT",
                underneathWhiteText
            )
            .putBoolean("dralalio.launcher.key.WALLPAPER_IS_PRIMARY_TEXT_COLOR_LIGHT", primaryTextColorLight)
    }

    /**
     * Checks that all four colors of this ColorScheme object are set.
     */
    val isComplete: Boolean
        get() = primaryColor != 0 && titleTextColor != 0 && bodyTextColor != 0 && underneathWhiteText != 0
}
