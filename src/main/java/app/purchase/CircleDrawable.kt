/*
 * Paints a single anti-aliased circle in a fixed colour, centred in the drawable's bounds. Each
 * non-null bounds change goes to updateBounds, which stores the exact centre and sets the radius
 * to the shorter side times half of radiusRatio. Subclasses may override either and can read
 * centerX and centerY. Alpha and colour-filter changes throw UnsupportedOperationException, while
 * getAlpha reports 255.
 */
package app.purchase

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

abstract class CircleDrawable(context: Context?, private val color: Int) : Drawable() {
    protected var centerX: Float = 0f
        private set
    protected var centerY: Float = 0f
        private set
    private var radius: Float = 0f

    private val paint: Paint

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        paint.setColor(color)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint)
    }

    protected open fun updateBounds(bounds: Rect) {
        val minSize: Int = minOf(bounds.width(), bounds.height())

        centerX = bounds.exactCenterX()
        centerY = bounds.exactCenterY()
        // Sized from the shorter side: 120 gives radius 120 * 0.4583 = 55.
        radius = minSize * (radiusRatio / 2.0f)
    }

    // Share of the bounds' shorter side taken by the circle's diameter
    open val radiusRatio: Float
        get() {
            return 0.9166667f
        }

    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)
        // Null bounds leave the previous centre and radius in place.
        if (bounds != null) {
            updateBounds(bounds)
        }
    }

    override fun setAlpha(alpha: Int) {
        throw UnsupportedOperationException()
    }

    override fun setColorFilter(cf: ColorFilter?) {
        throw UnsupportedOperationException()
    }

    override fun getOpacity(): Int {
        // Translucent because the area outside the circle is left unpainted.
        return PixelFormat.TRANSLUCENT
    }

    override fun getAlpha(): Int {
        return 255
    }
}
