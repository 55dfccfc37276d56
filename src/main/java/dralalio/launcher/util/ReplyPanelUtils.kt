/*
 * Holds a platform check, a circular-reveal animator, a no-op animation listener and a wrapper
 * that reads panel sizes from LauncherPanelLayout.
 */
package dralalio.launcher.util

import android.animation.Animator
import android.os.Build
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.Animation
import kotlin.math.hypot

object Platform {
    /**
     * True from API 23.
     */
    val ATLEAST_M = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}

/**
 * The end radius is the view's diagonal, the farthest any corner can be from a point inside it: a
 * 300 by 400 view reveals up to radius 500.
 */
object AnimUtils {
    /** A circular reveal of [view] from its point (x, y). */
    fun startAnimator(view: View, x: Int, y: Int): Animator =
        ViewAnimationUtils.createCircularReveal(view, x, y, 0f, hypot(view.width.toFloat(), view.height.toFloat()))
}

/** An Animation.AnimationListener whose callbacks do nothing unless overridden. */
open class AnimationListenerAdapter : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) {}
    override fun onAnimationRepeat(animation: Animation?) {}
}

/** The window's insets as a panel uses them: its height, and where it sits below a point. */
class WindowInsetsInfo(private val panel: LauncherPanelLayout) {
    fun panelHeight(): Int = panel.computeMaxCellHeight()

    /** The panel's top for a panel of [height] shown at the screen's [y]. */
    fun computeOffset(y: Int, height: Int): Int = panel.computeLeftPosition(y, height)
}
