/*
 * Paints a solid background colour through SolidColorDrawable and draws a tinted inner drawable on
 * top of it. The inner drawable is centred and sized as a square by the scale factor. Its
 * intrinsic and minimum sizes are reported as this drawable's own sizes.
 */
package app.purchase

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable

class ScaledDrawable(
    private val drawable: Drawable,
    foregroundColor: Int,
    backgroundColor: Int,
    private val scale: Float
) : SolidColorDrawable(backgroundColor) {
    private fun applyBounds(rect: Rect) {
        val centerX = rect.exactCenterX()
        val centerY = rect.exactCenterY()
        // This is half the square's side, based on width only. For example, with bounds 0..100 and
        // scale 0.5, the half-side is 25, so the inner drawable spans 25..75 on both axes.
        val size = rect.width() * (scale / 2f)

        drawable.setBounds(
            (centerX - size).toInt(),
            (centerY - size).toInt(),
            (centerX + size).toInt(),
            (centerY + size).toInt()
        )
    }

    override fun draw(canvas: Canvas) {
        // The background is painted first so that the inner drawable appears on top.
        super.draw(canvas)
        drawable.draw(canvas)
    }

    override fun getIntrinsicHeight(): Int = drawable.intrinsicHeight

    override fun getIntrinsicWidth(): Int = drawable.intrinsicWidth

    override fun getMinimumHeight(): Int = drawable.minimumHeight

    override fun getMinimumWidth(): Int = drawable.minimumWidth

    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)

        if (bounds != null)
            applyBounds(bounds)
    }

    /**
     * Copies this drawable's tint target, visibility, state and level to the inner drawable so the
     * two start in sync.
     */
    init {
        drawable.setTint(foregroundColor)
        drawable.setVisible(isVisible, true)
        drawable.state = state
        drawable.level = level
        invalidateSelf()
    }
}
