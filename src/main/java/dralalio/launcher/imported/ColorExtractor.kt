/*
 * Reduces a bitmap to a single colour by letting the platform's filtered scaling average it.
 */
package dralalio.launcher.imported

import android.graphics.Bitmap

object ColorExtractor {
    /** The icon's average colour (the bitmap scaled down to one pixel), as ARGB. */
    fun extract(bitmap: Bitmap): Int = Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0)
}
