/*
 * A touch listener for the list that clears the scrollbar's busy state whenever a new gesture
 * begins on it.
 */
package app.purchase

import android.view.MotionEvent
import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ScrollbarView

/** Touches on the home list: a touch ends any drag of the scrollbar handle; the list scrolls as usual. */
class ScrollTouchListener(private val host: AppComponent, private val scrollbarView: ScrollbarView) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) host.scrollbar.setBusy(false)
        // Returning false leaves every event unconsumed, so the list still receives and scrolls
        // with the same gesture.
        return false
    }
}
