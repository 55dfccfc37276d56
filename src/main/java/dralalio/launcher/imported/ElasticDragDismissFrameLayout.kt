/*
 * Turns the vertical nested-scroll overshoot of a child into a drag of the frame itself.
 * Unconsumed scroll moves the frame by half its distance and shrinks it by up to 5 percent.
 * Scrolling back is consumed first to undo the drag. When the nested scroll stops, a drag of at
 * least the dismiss distance tells both kinds of listener to dismiss; a shorter drag animates back
 * and resets.
 */
package dralalio.launcher.imported

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.min

/**
 * A frame that a scrolling child can drag past its end (after Plaid's layout of this name): the
 * frame follows the overscroll with resistance, shrinks a little, and once dragged further than
 * the dismiss distance tells its listeners to dismiss; otherwise it springs back.
 */
class ElasticDragDismissFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface DragListener {
        fun onDragProgress(dragX: Float, dragY: Float, dragScale: Float, dragAlpha: Float)
        fun onDragDismissed()
    }

    /** A listener told when a drag starts, as it goes and when it dismisses (the reply panel). */
    interface ElasticDragListener {
        fun onDragStarted()
        fun onDragProgress(dx: Float, dy: Float, scrollX: Float, scrollY: Float)
        fun onDismiss()
    }

    private val listeners = ArrayList<DragListener>()
    private var elasticListener: ElasticDragListener? = null
    private var dragEnabled = true
    /**
     * This is 112 dp in pixels, e.g. 224 on a density 2 screen. The scale reaches its 0.95 minimum
     * at this distance.
     */
    private val dismissDistance = 112 * resources.displayMetrics.density
    private var totalDrag = 0f

    fun addListener(listener: DragListener) {
        listeners += listener
    }

    fun removeListener(listener: DragListener) {
        listeners -= listener
    }

    fun setListener(listener: ElasticDragListener?) {
        elasticListener = listener
    }

    fun removeListener(listener: ElasticDragListener) {
        if (elasticListener === listener) elasticListener = null
    }

    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    /**
     * Only vertical nested scrolls are taken, and none while dragging is disabled.
     */
    override fun onStartNestedScroll(child: View, target: View, axes: Int) = dragEnabled && axes and SCROLL_AXIS_VERTICAL != 0

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        // While dragged, scrolling back first undoes the drag.
        if (totalDrag > 0 && dy > 0 || totalDrag < 0 && dy < 0) {
            // Here dy reduces the size of totalDrag, since dragBy subtracts it. Consuming all of
            // dy keeps the child from scrolling until the frame is back in place.
            dragBy(dy)
            consumed[1] = dy
        }
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) = dragBy(dyUnconsumed)

    override fun onStopNestedScroll(child: View) {
        if (abs(totalDrag) >= dismissDistance) {
            // Listeners are copied first so that one may remove itself while being told.
            ArrayList(listeners).forEach { it.onDragDismissed() }
            elasticListener?.onDismiss()
        } else {
            animate().translationY(0f).scaleX(1f).scaleY(1f).setDuration(200)
            totalDrag = 0f
        }
    }

    private fun dragBy(scroll: Int) {
        if (scroll == 0) return
        if (totalDrag == 0f) elasticListener?.onDragStarted()
        // Half resistance: a child overscrolling by -40 pixels moves the frame 20 pixels down.
        // With a 224 pixel dismiss distance, that gives fraction 0.089 and a scale of about 0.996.
        totalDrag -= scroll * 0.5f
        val fraction = min(1f, abs(totalDrag) / dismissDistance)
        val scale = 1f - 0.05f * fraction
        translationY = totalDrag
        scaleX = scale
        scaleY = scale
        ArrayList(listeners).forEach { it.onDragProgress(0f, totalDrag, scale, fraction) }
        elasticListener?.onDragProgress(0f, totalDrag, 0f, totalDrag)
    }
}
