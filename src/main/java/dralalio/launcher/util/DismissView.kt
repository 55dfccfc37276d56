/*
 * Invisible view that turns a tap into a click and consumes every touch event. A down event
 * records the start point and begins tracking. Movement beyond the system touch slop on either
 * axis cancels tracking. An up event clicks only if tracking survived, so a drag never clicks.
 */
package dralalio.launcher.util

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

class DismissView @JvmOverloads constructor(
    context:
    Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()

    private var startY = 0f
    private var startX = 0f
    private var tracking = false

    init {
        // Nothing is drawn, so the framework can skip drawing this view.
        setWillNotDraw(true)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
                tracking = true
            }
            MotionEvent.ACTION_MOVE -> {
                if (tracking &&
                    (abs(
                    event.x - startX) > touchSlop || abs(event.y - startY) > touchSlop)) {
                    tracking = false
                }
            }
            MotionEvent.ACTION_UP -> {
                if (tracking) performClick()
            }
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true
    }
}
