/*
 * Hides the soft keyboard through InputMethodManager.
 */
package dralalio.launcher.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Hides the soft keyboard shown for [view]'s window; does nothing without a view. */
fun hideKeyboard(view: View?) {
    if (view == null) return
    // as? yields null if the service is missing or of another type, and then nothing happens.
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
}
