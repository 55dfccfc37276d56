/*
 * Provides spring and insets helpers: an elevation property for DynamicAnimation, a no-bounce
 * spring setup, and suspending waits for a spring to end. Also adds an insets listener that keeps
 * the view's original padding and margins.
 */
package dralalio.launcher.util

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** View properties that DynamicAnimation does not offer. */
object ViewProperty {
    /**
     * Each call builds a new property object.
     */
    fun elevation() = object : FloatPropertyCompat<View>("elevation") {
        override fun getValue(view: View) = view.elevation
        override fun setValue(view: View, value: Float) {
            view.elevation = value
        }
    }
}

/** A spring of the given stiffness that does not bounce. */
fun configureSpring(animation: SpringAnimation, stiffness: Float) {
    // No-bounce damping settles without overshooting the final position.
    animation.spring = SpringForce().setStiffness(stiffness).setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY)
}

/** Suspends until the spring has ended (at once when it is not running). */
suspend fun SpringAnimation.awaitSpringEnd() {
    // A spring that is not running sends no end event, so waiting on it would never resume.
    if (!isRunning) return
    suspendCancellableCoroutine<Unit> { continuation ->
        addEndListener(object : DynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(animation: DynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float) {
                // Removed on its first call, so the listener does not stay on the animation.
                removeEndListener(this)
                // Resuming only while active avoids resuming a coroutine that was already
                // cancelled.
                if (continuation.isActive) continuation.resume(Unit)
            }
        })
    }
}

/**
 * Same as awaitSpringEnd; it returns on any end, cancelled or not.
 */
suspend fun SpringAnimation.awaitSpringSettle() = awaitSpringEnd()

/**
 * Calls [block] with the view, its window insets, its padding and its margins as they were when
 * this was set, on every insets change.
 */
fun View.setBottomInsetListener(block: (View, WindowInsets, Rect, Rect) -> Unit) {
    val padding = Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)
    val params = layoutParams as? ViewGroup.MarginLayoutParams
    // Margins are zero when the layout params carry none.
    val margins = Rect(params?.leftMargin ?: 0, params?.topMargin ?: 0, params?.rightMargin ?: 0, params?.bottomMargin ?: 0)
    // Unlike applyInsetsListener, no insets pass is requested, so the block first runs at the next
    // one.
    setOnApplyWindowInsetsListener { view, insets ->
        block(view, insets, padding, margins)
        // Returned unconsumed, so children also see the insets.
        insets
    }
}
