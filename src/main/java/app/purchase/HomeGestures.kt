/*
 * Watches touches on the home list without taking them. Every event goes through a GestureDetector
 * in the intercept hook, which always returns false, so scrolling and row clicks still work.
 * Double taps and mostly vertical flings go to GestureHandler's listener, but only while that
 * listener is the screen the back handler reports as current.
 */
package app.purchase

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.LauncherApplication
import kotlin.math.abs

/**
 * The home list's gestures go to GestureHandler's listener while the home screen shows: a swipe down
 * at the top opens Google search, a swipe up at the end voice search, a double tap the assistant.
 */
class HomeGestures(private val list: RecyclerView) : GestureDetector.SimpleOnGestureListener(), RecyclerView.OnItemTouchListener {
    private val detector = GestureDetector(list.context, this)

    /**
     * Identity check (===) against the current screen: while any other screen shows, this is null
     * and every gesture is ignored.
     */
    private fun home() = GestureHandler.listener?.takeIf { LauncherApplication[list.context].backHandler.getScreen() === it }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        detector.onTouchEvent(e)
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    override fun onDoubleTap(e: MotionEvent): Boolean = home()?.onDoubleTap() ?: false

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        val home = home() ?: return false
        // Mostly sideways flings are dropped; for example velocities x 900 and y -400 return false
        // before any swipe is chosen.
        if (abs(velocityY) <= abs(velocityX)) return false
        when {
            // A positive velocityY is a downward fling, and canScrollVertically(-1) false means
            // the list is already at its top.
            velocityY > 0 && !list.canScrollVertically(-1) -> home.onSwipeDown()
            velocityY < 0 && !list.canScrollVertically(1) -> home.onSwipeUp()
            else -> return false
        }
        return true
    }

    companion object {
        fun attach(list: RecyclerView) = list.addOnItemTouchListener(HomeGestures(list))
    }
}
