/*
 * Checks whether the system wallpaper has changed and, if so, derives a color palette from it off
 * the main thread and hands it to a callback. The check runs from the constructor: a forced run, a
 * stored id that differs from the current one, or an unknown id (-1) starts a coroutine on the
 * host. Colors come first from the platform's WallpaperColors, with hints read by reflection. If
 * that yields nothing, a drawable is loaded and passed to ColorExtractor. The primary color is
 * made opaque and expanded into a ColorScheme; a transparent color or an incomplete scheme gives
 * null, and then no callback fires.
 */
package app.purchase

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.ColorUtils
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.MiscUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CheckWallpaperChangedTask(
        host: LauncherHost,
        private val wallpaperManager: WallpaperManager,
        force: Boolean,
        private val callback: (WallpaperColorInfo) -> Unit) {
    private val context: Context = host.context
    /**
     * Defaults to -1 when nothing is stored under this key.
     */
    private val wallpaperId: Int = host.sharedPreferences.getInt("dralalio.launcher.key.WALLPAPER_ID", -1)
    /**
     * With the flag off this is -1, so the check in init always passes and the work runs every
     * time the task is built.
     */
    private val currentWallpaperId : Int = if (FeatureFlags.useWallpaperId) wallpaperManager.getWallpaperId(WallpaperManager.FLAG_SYSTEM) else -1

    init {
        // For example, a stored id of 7, a current id of 7 and force false do nothing, and the
        // callback is never called.
        if (force || currentWallpaperId != wallpaperId || currentWallpaperId == -1) {
            host.launch {
                // Wallpaper service calls and bitmap reads run on the IO dispatcher; the result
                // comes back in the host's coroutine context.
                val wallpaperInfo = withContext(Dispatchers.IO) {
                    buildWallpaperInfo()
                }
                wallpaperInfo?.let(callback)
            }
        }
    }

    /**
     * A live wallpaper from one specific package gives its artwork bitmap, any other live
     * wallpaper gives its thumbnail, and a static wallpaper gives its drawable.
     */
    private fun loadWallpaperDrawable(): Drawable? {
        val info = wallpaperManager.wallpaperInfo
        if (info != null) {
            if (info.packageName == "net.nurik.roman.muzei") {
                val drawable = try {
                    // A null bitmap and any throwable both end in null.
                    getCurrentArtworkBitmap(context) ?: return null
                } catch (ignored: Throwable) {
                    null
                } ?: return null

                return BitmapDrawable(null, drawable)
            }

            return info.loadThumbnail(context.packageManager)
        }

        // Any exception from the deprecated read is treated as having no drawable.
        return try {
            @Suppress("DEPRECATION")
            wallpaperManager.drawable
        } catch (e: Exception) {
            null
        }
    }

    fun buildWallpaperInfo(): WallpaperColorInfo? {
        var color: Int? = null
        var hints = 0

        if (FeatureFlags.useColorHints) {
            // A null result leaves color null, so the drawable fallback below runs.
            wallpaperManager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM)?.apply {
                color = primaryColor.toArgb()

                // getColorHints is a hidden API, so it is reached by reflection
                hints = try {
                    WallpaperColors::class.java.getDeclaredMethod("getColorHints").invoke(this) as Int
                } catch (e: Exception) {
                    MiscUtils.logThrowable(e, "getColorHints not available")
                    0
                }
            }
        }

        if (color == null) {
            loadWallpaperDrawable()?.also { drawable ->
                val extractor = when (drawable) {
                    is BitmapDrawable -> when {
                        // A recycled bitmap can't be read, so no extractor is made and color stays
                        // null.
                        drawable.bitmap.isRecycled -> null
                        else -> ColorExtractor.fromBitmap(drawable.bitmap)
                    }
                    else -> ColorExtractor.fromDrawable(drawable)
                }

                if (extractor != null) {
                    color = extractor.primaryColor
                    hints = extractor.colorHints
                }
            }
        }

        // Color.TRANSPARENT (0) counts as no color, so the result is null.
        return color?.takeIf { it != Color.TRANSPARENT }?.run {
            var primaryColor = this
            var palette: ColorScheme

            val alpha = Color.alpha(primaryColor)
            // For example, 0x80FF0000 becomes 0xFFFF0000 before the scheme is built.
            if (alpha != 255) {
                primaryColor = ColorUtils.setAlphaComponent(primaryColor, 255)
            }
            palette = ColorScheme.fromColor(context, primaryColor)
            if (!palette.isComplete) {
                return null
            }

            // hint bit 1: supports dark text, hint bit 2: supports dark theme
            val isDark = (hints and WallpaperColors.HINT_SUPPORTS_DARK_TEXT) == WallpaperColors.HINT_SUPPORTS_DARK_TEXT
            val isLight = (hints and WallpaperColors.HINT_SUPPORTS_DARK_THEME) == WallpaperColors.HINT_SUPPORTS_DARK_THEME

            // The first argument is the current wallpaper id (-1 when id tracking is off), not the
            // primary color.
            return WallpaperColorInfo(currentWallpaperId, palette, isDark, isLight)
        }
    }

    class WallpaperColorInfo(val color: Int, val palette: ColorScheme, val isDark: Boolean, val isLight: Boolean)

    companion object
}
