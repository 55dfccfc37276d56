/*
 * Colour helpers built on the wallpaper. Contrast and luminance tests choose text colours that
 * read on a background. ColorExtractor averages an image into a single colour with brightness
 * hints. ExtendedWallpaperColorManager reapplies the colours when the system wallpaper changes,
 * and it must be released so its listener is removed.
 */
package app.purchase

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.icon.IconLoader

/** Contrast ratio (1 to 21) of this colour against the opaque [background]. */
fun Int.colorRatio(@ColorInt background: Int): Float = ColorUtils.calculateContrast(this, background).toFloat()

/** Whether a background colour is light, and the text colours that read on it. */
class ColorInfo(@ColorInt backgroundColor: Int) {
    // Alpha is forced to 255 first, so a translucent background is judged by its RGB values alone.
    val isLight = ColorUtils.calculateLuminance(ColorUtils.setAlphaComponent(backgroundColor, 255)) > 0.5

    fun titleTextColor(): Int = if (isLight) 0xDE000000.toInt() else Color.WHITE

    fun bodyTextColor(): Int = if (isLight) 0x8A000000.toInt() else 0xB3FFFFFF.toInt()
}

/**
 * The average colour of a wallpaper image and its hints: bit 1 dark text reads on it, bit 2 a dark
 * theme suits it (as WallpaperColors' hints).
 */
class ColorExtractor private constructor(@ColorInt val primaryColor: Int, val colorHints: Int) {
    companion object {
        fun fromBitmap(bitmap: Bitmap): ColorExtractor {
            // Scaling down to 8×8 with filtering lets the 64 pixels below stand for the whole
            // image.
            val small = Bitmap.createScaledBitmap(bitmap, 8, 8, true)
            var r = 0
            var g = 0
            var b = 0
            for (x in 0 until 8) for (y in 0 until 8) {
                val pixel = small.getPixel(x, y)
                r += Color.red(pixel); g += Color.green(pixel); b += Color.blue(pixel)
            }
            // Each channel is the sum over 64 pixels divided by 64. The highest sum, 255 × 64 =
            // 16,320, cannot overflow.
            val color = Color.rgb(r / 64, g / 64, b / 64)
            val luminance = ColorUtils.calculateLuminance(color)
            // Luminance above 0.45 gives hint 1, below 0.25 gives hint 2, and anything in between
            // gives 0. For example, mid grey (128,128,128) has a luminance of about 0.216, so it
            // gets hint 2.
            return ColorExtractor(color, if (luminance > 0.45) 1 else if (luminance < 0.25) 2 else 0)
        }

        /**
         * Returns null when the drawable cannot be turned into a bitmap.
         */
        fun fromDrawable(drawable: Drawable): ColorExtractor? = IconLoader.drawableToBitmap(drawable)?.let(::fromBitmap)
    }
}

/** Follows WallpaperManager's colour changes instead of the wallpaper broadcasts. */
class ExtendedWallpaperColorManager(host: LauncherHost) : WallpaperColorManager(host) {
    /**
     * Only changes that include the system (home) wallpaper trigger a reapply; changes to the lock
     * screen alone are ignored.
     */
    private val listener = WallpaperManager.OnColorsChangedListener { _, which ->
        if (which and WallpaperManager.FLAG_SYSTEM != 0) applyWallpaperChange(false)
    }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // The listener API exists only from Android 8.1 (O_MR1), and the main-looper Handler
            // delivers its callbacks on the main thread.
            wallpaperManager.addOnColorsChangedListener(listener, Handler(Looper.getMainLooper()))
        }
    }

    override fun releaseResources() {
        // Uses the same version check as registration, so removal is never tried on versions where
        // the listener was never added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) wallpaperManager.removeOnColorsChangedListener(listener)
    }
}
