/*
 * Builds a bottom-sheet dialog directly on the host's content view. A dim overlay and a sheet
 * container are inflated and added while the object is constructed, and the sheet's behavior
 * starts hidden. animateIn raises the sheet to collapsed or expanded, the slide callback fades the
 * dim view, and reaching the hidden state cancels the dialog. After the first layout, top insets
 * push the container below the status bar and cutout. Dismissing hides the sheet; the action that
 * onStart passes to whenHidden then removes both views.
 */
package dralalio.launcher.dialog

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.LayoutRes
import dralalio.launcher.R
import dralalio.launcher.util.DismissView
import dralalio.launcher.util.applyInsetsListener
import dralalio.launcher.util.whenHidden
import com.google.android.material.bottomsheet.BottomSheetBehavior

abstract class BottomSheetDialogBase<DM : NavigationItem>
(host: DialogHost, fp: DM, @LayoutRes private val layoutResId: Int)
    : LauncherItem<DM>(host, fp), ViewTreeObserver.OnGlobalLayoutListener{
    private val dimView = layoutInflater.inflate(R.layout.dimm_background, host.contentView, false) as DismissView
    private val sheetContainer = (layoutInflater.inflate(R.layout.dialog_root_sheet, host.contentView, false) as ViewGroup).apply {
        // The dim view is added before the container, so it is drawn beneath the sheet.
        host.contentView.addView(dimView)
        host.contentView.addView(this)

        dimView.alpha = 0f
        // A tap that reaches the container outside the sheet content cancels the dialog.
        setOnClickListener {
            this@BottomSheetDialogBase.cancel()
        }
    }
    /**
     * Property initializers run in declaration order, so this must stay above bottomSheetBehavior,
     * which reads it.
     */
    protected val sheetContent = createSheetContent()

    protected open fun onSheetSlide(sheetView: View, slideOffset: Float) {}
    protected open fun onStateChanged(sheetView: View, newState: Int) {
        // By default, a swipe down to hidden cancels the dialog. Overrides that skip super lose
        // this.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) cancel()
    }

    private val bottomSheetBehavior = BottomSheetBehavior.from(sheetContent).apply {
        state = BottomSheetBehavior.STATE_HIDDEN
        addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback(){
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                this@BottomSheetDialogBase.onStateChanged(bottomSheet, newState)
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                onSheetSlide(bottomSheet, slideOffset)
                // slideOffset runs from -1 (hidden) through 0 (collapsed) to 1 (expanded). For
                // example, -0.25 gives alpha 0.75, and any offset at or above collapsed keeps the
                // dim fully opaque.
                dimView.alpha = if (slideOffset < 0) slideOffset + 1f else 1f
            }
        })
    }

    init {
        // insets are applied once the sheet has been laid out
        sheetContent.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun animateIn(expand: Boolean=false){
        // Only a hidden sheet is moved, so calling this again while the sheet is shown changes
        // nothing.
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN)
            bottomSheetBehavior.state = (if (expand) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED)
    }

    final override fun getSheetContainer() = sheetContainer
    override fun getLayoutResId() = layoutResId

    override fun onGlobalLayout() {
        // Removing the listener first means the insets listener is installed only once.
        sheetContent.viewTreeObserver.removeOnGlobalLayoutListener(this)

        sheetContainer.applyInsetsListener { v, insets, _, topCutout ->
            val mlp = v.layoutParams as ViewGroup.MarginLayoutParams
            // For example, a 24 px status bar with a cutout top of 0 gives a top margin of 24.
            mlp.topMargin = insets.systemWindowInsetTop + topCutout.top
            v.layoutParams = mlp

            onInsetsApplied()
        }
    }

    open fun onInsetsApplied() {}
    override fun onDismissed() {}

    override fun onStart() {
        super.onStart()
        bottomSheetBehavior.whenHidden {
            host.contentView.removeView(sheetContainer)
            host.contentView.removeView(dimView)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Hiding the sheet runs the whenHidden action above; a sheet never shown goes at once.
        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        } else {
            host.contentView.removeView(sheetContainer)
            host.contentView.removeView(dimView)
        }
    }

}
