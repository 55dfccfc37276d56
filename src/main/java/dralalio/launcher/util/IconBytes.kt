/*
 * Holds a bitmap's PNG encoding and a checksum from ColorExtractor.extract, which is 0 when
 * encoding returned null.
 */
package dralalio.launcher.util

import android.graphics.Bitmap
import dralalio.launcher.icon.IconLoader
import dralalio.launcher.imported.ColorExtractor

class IconBytes(bitmap: Bitmap) {
    val data = IconLoader.bitmapToPng(bitmap)
    val checksum = if (data == null) 0 else ColorExtractor.extract(bitmap)
}
