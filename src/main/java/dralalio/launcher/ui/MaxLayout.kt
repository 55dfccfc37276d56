/*
 * Caps a FrameLayout's measured height by rewriting the height spec before FrameLayout measures.
 */
package dralalio.launcher.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A FrameLayout that never measures taller than the height given to [setMaxHeight]. */
class MaxLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var maxHeight = 0

    fun setMaxHeight(height: Int) {
        maxHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(heightMeasureSpec)
        // A cap of 0 means no limit. Example with a cap of 600: EXACTLY 800 or UNSPECIFIED becomes
        // AT_MOST 600, while EXACTLY 400 passes through unchanged.
        val limited = maxHeight > 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxHeight)
        super.onMeasure(widthMeasureSpec, if (limited) MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) else heightMeasureSpec)
    }
}
