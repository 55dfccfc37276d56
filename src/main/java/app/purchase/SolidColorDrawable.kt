/*
 * Fills the whole canvas with one fixed color, reporting full alpha and rejecting color filters
 * and alpha changes.
 */
package app.purchase

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

abstract class SolidColorDrawable(private val color: Int) : Drawable() {

    override fun draw(canvas: Canvas) {
        canvas.drawColor(color)
    }

    override fun getAlpha(): Int {
        return 0xFF
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Both setters throw UnsupportedOperationException, so callers must not set a filter or
        // alpha.
        throw java.lang.UnsupportedOperationException()
    }

    override fun setAlpha(alpha: Int) {
        throw java.lang.UnsupportedOperationException()
    }

}
