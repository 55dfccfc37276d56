/*
 * Detects a long press by posting one reusable delayed check for the system long-press timeout,
 * which cancel removes. When the check runs while the view is attached, has window focus and has
 * not fired yet, it calls the listener, or else performLongClick. On success it clears the pressed
 * state and sets longPressFired.
 */
package dralalio.launcher.util

import android.view.View
import android.view.ViewConfiguration

class LongPressHandler(
    val view: View,
    val listener: View.OnLongClickListener?
) {
    private val longPressTimeout = ViewConfiguration.getLongPressTimeout()

    private var pendingCheck: CheckForLongPress? = null

    var longPressFired: Boolean = false
        private set

    fun postLongPressCheck() {
        longPressFired = false

        val check = pendingCheck
            ?: CheckForLongPress().also {
                pendingCheck = it
            }

        view.postDelayed(check, longPressTimeout.toLong())
    }

    fun cancel() {
        longPressFired = false

        pendingCheck?.let {
            view.removeCallbacks(it)
            pendingCheck = null
        }
    }

    inner class CheckForLongPress : Runnable {

        override fun run() {
            if (view.parent != null
                && view.hasWindowFocus()
                && !longPressFired
            ) {
                val result = listener?.onLongClick(view) ?: view.performLongClick()

                if (result) {
                    view.isPressed = false
                    longPressFired = true
                }
            }
        }
    }
}
