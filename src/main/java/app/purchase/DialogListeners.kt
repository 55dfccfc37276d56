/*
 * Calls each listener, in list order, with the same dialog.
 */
package app.purchase

import com.afollestad.materialdialogs.MaterialDialog

fun notifyListeners(listeners: List<(MaterialDialog) -> Unit>, dialog: MaterialDialog) {
    listeners.forEach { it(dialog) }
}
