/*
 * Draws a bitmap stretched to the drawable's bounds. When disabled, it draws the bitmap through a
 * color filter that removes saturation and lightens it. That filter is built lazily once in the
 * companion and shared by every instance. setEnabled is the only method here that swaps the filter
 * in or out of the paint, and it then asks for a redraw.
 */
package app.purchase

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable

open class GrayscaleBitmapDrawable(val bitmap: Bitmap) : Drawable() {

    companion object {

        private val grayscaleFilter by lazy { newFilter() }

        private fun newFilter(): ColorFilter {
            // With scale at 0, the else branch runs, and the contrast step is applied because 0.5
            // > 0.
            val scale = 0.0f
            return when {
                1.0f <= scale && 0.5f > scale -> {
                    val value = (255 * 0.5f).toInt()
                    val brightness = Color.argb(value, 255, 255, 255)
                    PorterDuffColorFilter(brightness, PorterDuff.Mode.SRC_ATOP)
                }
                else -> {
                    val contrast = ColorMatrix()

                    val desaturate = ColorMatrix().apply {
                        setSaturation(0.0f)
                    }

                    if (0.5f > scale) {
                        // Halves the color range and shifts it towards mid-gray.
                        val translate = 127.5f
                        // Indices 0, 6 and 12 are the R, G and B gains, and 4, 9 and 14 are their
                        // offsets. Each channel becomes 0.5·c + 127.5, so 0 maps to 127.5 and 255
                        // stays 255.
                        val a = contrast.array
                        a[0] = 0.5f
                        a[6] = 0.5f
                        a[12] = 0.5f
                        a[4] = translate
                        a[9] = translate
                        a[14] = translate
                        // preConcat makes the contrast matrix act on the color first, and the
                        // zero-saturation matrix acts on that result.
                        desaturate.preConcat(contrast)
                    }
                    ColorMatrixColorFilter(desaturate)
                }
            }
        }
    }

    /**
     * FILTER_BITMAP_FLAG gives filtered sampling when the bitmap is scaled to bounds that differ
     * from its size.
     */
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private var enabled = true

    override fun draw(canvas: Canvas) {
        // A null source rect draws the whole bitmap into the current bounds.
        canvas.drawBitmap(bitmap, null, bounds, paint)
    }

    /**
     * Alpha and external color filters are rejected.
     */
    override fun setAlpha(alpha: Int) = throw UnsupportedOperationException()
    override fun getOpacity() = PixelFormat.TRANSLUCENT
    override fun getIntrinsicWidth() = bitmap.width
    override fun getIntrinsicHeight() = bitmap.height
    /**
     * The minimum size reports the current bounds, so it is 0×0 until bounds are set.
     */
    override fun getMinimumWidth() = bounds.width()
    override fun getMinimumHeight() = bounds.height()
    override fun setColorFilter(colorFilter: ColorFilter?) = throw UnsupportedOperationException()

    // While disabled, the bitmap is drawn desaturated and faded.
    fun setEnabled(enabled: Boolean) {
        // The guard skips the filter swap and invalidateSelf when the state does not change.
        if (this.enabled != enabled) {
            this.enabled = enabled
            paint.colorFilter = if (enabled) null else grayscaleFilter
            invalidateSelf()
        }
    }
}
