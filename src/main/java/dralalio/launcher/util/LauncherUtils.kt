package dralalio.launcher.util

import android.app.ActivityOptions
import android.os.Bundle
import android.animation.TimeInterpolator
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

/**
 * ViewPropertyAnimator helpers for fades and scale-ins, plus activity options that reveal a launch
 * from the tapped view.
 */
object LauncherUtils {
    /** Fades [view] in from its current alpha to fully opaque. */
    fun fadeIn(view: View) {
        // The animation starts by itself on the next frame, so no start() is needed.
        view.animate().alpha(1f)
    }

    /** Launch options that reveal the started activity from the tapped view; null without a view. */
    fun getBundleFor(view: View?): Bundle? =
        view?.let { ActivityOptions.makeClipRevealAnimation(it, 0, 0, it.width, it.height).toBundle() }

    // Dialog animations.
    fun getInterpolator(): TimeInterpolator = DecelerateInterpolator()
    /**
     * The accelerating exit mirrors the decelerating entry.
     */
    fun getExitInterpolator(): TimeInterpolator = AccelerateInterpolator()
    /** Scales and fades a view in to its full size. */
    fun animateIn(view: View): ViewPropertyAnimator =
        view.animate().scaleX(1f).scaleY(1f).alpha(1f).setInterpolator(getInterpolator())
    /**
     * Only alpha animates; scale is left as it is, and clearTransforms puts it back.
     */
    fun fadeOut(view: View): ViewPropertyAnimator = view.animate().alpha(0f).setInterpolator(getExitInterpolator())
    /** Stops a running animation and puts scale and alpha back. */
    fun clearTransforms(view: View) {
        // Cancelling first stops a running animator from writing its values over the resets below.
        view.animate().cancel()
        view.scaleX = 1f
        view.scaleY = 1f
        view.alpha = 1f
    }
}
