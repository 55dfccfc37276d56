/*
 * Wraps a drawable and draws it shrunk into the centre of its bounds, so it spans `fraction` of
 * the bounds width. onBoundsChange derives one inset from the width and applies it to all four
 * sides. getPadding reports that same inset on top of the inner padding.
 */
package app.purchase

import android.annotation.SuppressLint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.appcompat.graphics.drawable.DrawableWrapper
import kotlin.math.roundToInt

@SuppressLint("RestrictedApi")
class FractionInsetDrawable(
    drawable: Drawable,
    private val fraction: Float
) : DrawableWrapper(drawable) {

    private var inset = 0

    private val insetRect = Rect()

    override fun getOpacity(): Int {
        return super.getOpacity().let { opacity ->
            if (opacity == PixelFormat.OPAQUE) {
                // Since the inset border is left undrawn, an opaque result is combined with
                // TRANSLUCENT so the wrapper never claims to be opaque.
                opacity and PixelFormat.TRANSLUCENT
            } else {
                opacity
            }
        }
    }

    override fun getPadding(padding: Rect): Boolean {
        super.getPadding(padding)
        padding.left += inset
        padding.top += inset
        padding.right += inset
        padding.bottom += inset
        return true
    }

    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)
        if (bounds == null) return
        // Example: width 100 and fraction 0.6 give 100 * 0.2 = 20 per side, leaving 60 wide; the
        // height loses the same 20 per side.
        inset = (bounds.width() * ((1 - fraction) / 2f)).roundToInt()
        insetRect.set(bounds)
        insetRect.left += inset
        insetRect.top += inset
        insetRect.right -= inset
        insetRect.bottom -= inset
        // This second call replaces the full bounds passed above, so the wrapped drawable ends up
        // with the inset rect.
        super.onBoundsChange(insetRect)
    }
}
