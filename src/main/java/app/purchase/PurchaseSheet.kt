package app.purchase

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.util.LauncherPanelLayout
import dralalio.launcher.util.LazyUtils
import dralalio.launcher.util.ViewProperty
import dralalio.launcher.util.awaitSpringEnd
import dralalio.launcher.util.awaitSpringSettle
import dralalio.launcher.util.configureSpring
import dralalio.launcher.util.setBottomInsetListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Base class for all in-activity bottom sheets on the Pro purchase screen.
 *
 * ## Animation strategy
 *
 * The sheet is added invisible and waits for the first `OnGlobalLayoutListener` callback on
 * [sheetView], which comes after the view has been measured and laid out, so its real height is
 * known. [animateIn] then places the sheet below the container and springs it up; once the
 * spring has settled, the primary and then the secondary button are raised.
 *
 * [destroyAndWaitForAnimation] springs the sheet back to the bottom of the container, suspends
 * until that animation ends, then removes [sheetView] from the container.
 *
 * @param layoutId        Layout resource for the subclass's content.
 */
abstract class PurchaseSheet(
    val activity: PurchaseProActivity,
    layoutId: Int = R.layout.purchase_sheet_default,
) : ViewTreeObserver.OnGlobalLayoutListener, LauncherPanelLayout.LayoutListener {

    companion object {
        const val ANIMATION_STIFFNESS = 150f
        const val ANIMATION_MS = 400L
    }

    private val container = activity.contentContainer()

    /** The root view for this sheet — inflated from [layoutId] and added to [container]. */
    protected val sheetView: ViewGroup =
        activity.layoutInflater.inflate(layoutId, container, false) as ViewGroup

    protected val titleView = sheetView.findViewById<TextView>(R.id.title_text_view)
    protected val primaryButton = sheetView.findViewById<TextView>(R.id.button_primary)
    protected val secondaryButton = sheetView.findViewById<TextView>(R.id.button_secondary)
    protected val progressText by LazyUtils.lazy { sheetView.findViewById<TextView>(R.id.progress_text) }
    protected val subscriptionNoteView by LazyUtils.lazy { sheetView.findViewById<TextView>(R.id.subscription_note) }
    protected val progressCircle by LazyUtils.lazy { sheetView.findViewById<View>(R.id.progress_circle) }

    private val slideAnimation = SpringAnimation(sheetView, DynamicAnimation.TRANSLATION_Y).apply {
        configureSpring(this, ANIMATION_STIFFNESS)
    }

    private fun setupElevation(view: View) {
        // Elevation starts at 0 and springs slowly, with a slight overshoot, to the
        // purchase-button dimension.
        SpringAnimation(view, ViewProperty.elevation(), 0f).apply {
            spring = SpringForce(0f).apply {
                stiffness = 50f
                dampingRatio = SpringForce.DAMPING_RATIO_LOW_BOUNCY
            }
            animateToFinalPosition(activity.resources.getDimension(R.dimen.elevation_purchase_button))
        }
    }

    init {
        container.addView(sheetView)
        // INVISIBLE, unlike GONE, still measures and lays out the view, so its real height is
        // known before it is shown.
        sheetView.visibility = View.INVISIBLE
        sheetView.viewTreeObserver.addOnGlobalLayoutListener(this)

        // The bottom system-window inset is added to padding.bottom so the buttons stay clear of
        // the navigation bar.
        sheetView.setBottomInsetListener { view, insets, padding, _ ->
            view.setPadding(
                view.paddingLeft,
                view.paddingTop,
                view.paddingRight,
                padding.bottom + insets.systemWindowInsetBottom
            )
        }
    }

    /** Springs the sheet back down to the bottom edge of the container. */
    private fun resetSheetOffset() {
        slideAnimation.animateToFinalPosition(container.height.toFloat())
    }

    private fun animateIn() {
        activity.launch {
            // Start just below the container, then spring up until the sheet's bottom meets it
            sheetView.y = container.height.toFloat()
            sheetView.visibility = View.VISIBLE
            // The target puts the sheet's bottom on the container's bottom, e.g. container 2000 px
            // and sheet 600 px give 1400.
            slideAnimation.animateToFinalPosition((container.height - sheetView.height).toFloat())
            // The buttons are raised only after the slide has settled, so the elevation does not
            // change while the sheet is still moving.
            slideAnimation.awaitSpringSettle()
            setupElevation(primaryButton)
            // Staggers the secondary button 400 ms behind the primary one.
            delay(ANIMATION_MS)
            setupElevation(secondaryButton)
        }
    }

    abstract fun onContentReady()

    /**
     * Animates the sheet off-screen and suspends until the animation has settled, then removes
     * [sheetView] from the container.
     */
    suspend fun destroyAndWaitForAnimation() {
        resetSheetOffset()
        // Removal waits for the spring to end so the view is not cut off mid-slide.
        slideAnimation.awaitSpringEnd()
        container.removeView(sheetView)
    }

    override fun onLayoutChanged(panel: LauncherPanelLayout) {
        TODO("not implemented")
    }

    override fun onGlobalLayout() {
        // Unregister before animating, because global layout fires on every layout pass and the
        // sheet must animate in only once.
        sheetView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        animateIn()
    }
}
