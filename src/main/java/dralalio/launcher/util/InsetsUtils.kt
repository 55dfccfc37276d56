/*
 * Hooks a view's window insets and a bottom sheet's hide event into callbacks.
 */
package dralalio.launcher.util

import android.graphics.Rect
import android.view.View
import android.view.WindowInsets
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Runs [block] with the window insets, the view's padding from before the first call and the
 * display cutout's safe insets, each time insets are applied to this view.
 */
fun View.applyInsetsListener(block: (View, WindowInsets, Rect, Rect) -> Unit) {
    // Captured once, so every pass adds insets to the original padding rather than to padding a
    // previous pass applied.
    val padding = Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)
    setOnApplyWindowInsetsListener { v, insets ->
        val cutout = insets.displayCutout
        // Without a display cutout every side is zero.
        block(v, insets, padding, Rect(cutout?.safeInsetLeft ?: 0, cutout?.safeInsetTop ?: 0,
            cutout?.safeInsetRight ?: 0, cutout?.safeInsetBottom ?: 0))
        // Returning the insets unconsumed leaves them for child views too.
        insets
    }
    // Asks for a pass at once, so the block runs without waiting for the next insets change.
    requestApplyInsets()
}

/** Runs [action] once, the next time the sheet reaches the hidden state. */
fun BottomSheetBehavior<*>.whenHidden(action: () -> Unit) {
    addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState != BottomSheetBehavior.STATE_HIDDEN) return
            // Removing itself before running the action makes it fire only for the first hidden
            // state.
            removeBottomSheetCallback(this)
            action()
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    })
}
