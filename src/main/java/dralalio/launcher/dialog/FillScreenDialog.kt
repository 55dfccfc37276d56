/*
 * Shows a panel with a looping animated tutorial and a switch that turns fill-screen mode on or
 * off for a widget. The panel's height is capped at the launcher panel's max cell height. Its y is
 * recomputed from the anchor point in Args whenever its size or the panel layout changes. The
 * first global layout plays a scale-and-fade entrance. Dismissal fades the backdrop out first,
 * then removes the views and runs the base teardown.
 */
package dralalio.launcher.dialog

import android.graphics.Point
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewTreeObserver
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.purchase.WidgetEntry
import dralalio.launcher.R
import dralalio.launcher.imported.ElasticDragDismissFrameLayout
import dralalio.launcher.ui.MaxLayout
import dralalio.launcher.util.DismissView
import dralalio.launcher.util.LauncherPanelLayout
import dralalio.launcher.util.LauncherUtils

class FillScreenDialog(host: DialogHost, args: Args): LauncherItem<FillScreenDialog.Args>(host, args), ViewTreeObserver.OnGlobalLayoutListener, ElasticDragDismissFrameLayout.DragListener {

    private val rootView = createRootView()
    private val dismissView = rootView.findViewById<DismissView>(R.id.dismiss_view)
    private val dialog = rootView.findViewById<MaxLayout>(R.id.dialog)
    private val dragLayout = rootView.findViewById<ElasticDragDismissFrameLayout>(R.id.elastic_drag_layout)
    private val tutorialImageView = rootView.findViewById<ImageView>(R.id.tutorial_image_view)
    private val fillScreenContainer = rootView.findViewById<View>(R.id.fill_screen_container)
    private val fillScreenSwitch = rootView.findViewById<CompoundButton>(R.id.fill_screen_switch)

    init {
        rootView.visibility = View.VISIBLE
        dialog.visibility = View.VISIBLE
        dialog.setMaxHeight(launcher.panel.computeMaxCellHeight())
        dismissView.setOnClickListener { close() }
        // The y depends on the dialog's own height, so it is recomputed on every layout pass that
        // may change that height.
        dialog.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val y = launcher.panel.computeLeftPosition(args.point.y, dialog.height)
            dialog.y = y.toFloat()
        }

        // Removed on its first call, so the entrance animation runs once, after the views have
        // real sizes for the pivot.
        dialog.viewTreeObserver.addOnGlobalLayoutListener(this)
        dragLayout.addListener(this)

        val drawable = AnimatedVectorDrawableCompat.create(host.activity, R.drawable.widget_fill_screen_tutorial)
        tutorialImageView.setImageDrawable(drawable)
        // create can return null; the image is then cleared and no looping is set up.
        if (drawable != null) {
            drawable.registerAnimationCallback(object: Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(loadedDrawable: Drawable) {
                    tutorialImageView.post{ drawable.start() }
                }
            })
            // Start on the next frame right away, and again from the callback each time the
            // animation ends.
            tutorialImageView.post(Runnable { drawable.start() })
        }

        // Only mode 1 shows as checked; any other mode shows unchecked.
        fillScreenSwitch.isChecked = args.widget.getMode() == 1
        fillScreenContainer.setOnClickListener {
            // Toggle before reading, so the new state is sent: switching on passes 1 and switching
            // off passes 0.
            fillScreenSwitch.toggle()
            launcher.widget.fillScreen(if (fillScreenSwitch.isChecked) 1 else 0)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_widget_fill_screen
    }

    override fun onLayoutChanged(panel: LauncherPanelLayout) {
        super.onLayoutChanged(panel)
        dialog.setMaxHeight(launcher.panel.computeMaxCellHeight())
        dialog.y = launcher.panel.computeLeftPosition(args.point.y, dialog.height).toFloat()
        // requestLayout applies the new max height, and the layout-change listener then
        // repositions the dialog again using the resulting height.
        dialog.requestLayout()
    }

    override fun onGlobalLayout() {
        dialog.viewTreeObserver.removeOnGlobalLayoutListener(this)

        val y = launcher.panel.computeLeftPosition(args.point.y, dialog.height)
        dialog.y = y.toFloat()

        // Start at 80% size and fully transparent, pivoting at the horizontal centre and at the
        // anchor's y, so the entrance grows from the anchor's height.
        dragLayout.scaleX = 0.8f
        dragLayout.scaleY = 0.8f
        dragLayout.alpha = 0f
        dragLayout.pivotX = dragLayout.width / 2f
        dragLayout.pivotY = args.point.y.toFloat()

        LauncherUtils.animateIn(dragLayout)
        dismissView.alpha = 0f
        LauncherUtils.fadeIn(dismissView)
    }

    override fun onDragDismissed() {
        // close asks the navigation manager to dismiss this dialog's args rather than tearing down
        // directly.
        close()
    }

    override fun onDragProgress(dragX: Float, dragY: Float, dragScale: Float, dragAlpha: Float) {}

    override fun onDismissed() {}

    override fun dismiss() {
        // Stop drag callbacks first so a drag during the fade-out cannot call close again.
        dragLayout.removeListener(this)
        LauncherUtils.clearTransforms(dragLayout)
        // The views are removed and the base teardown (cleanup, coroutine cancel, panel listener
        // removal) runs only once the backdrop fade ends.
        LauncherUtils.fadeOut(dismissView).withEndAction {
            host.contentView.removeView(rootView)
            super.dismiss()
        }
    }

    /**
     * Carries the anchor point and widget entry; createContent builds the dialog for a host.
     */
    class Args(val point: Point, val widget: WidgetEntry): NavigationItem() {
        override fun createContent(host: DialogHost): FillScreenDialog {
            return FillScreenDialog(host, this)
        }
    }
}
