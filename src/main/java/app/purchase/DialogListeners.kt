package app.purchase

import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.callbacks.onShow

/**
 * A dialog that is already showing notifies every stored listener at once; later shows notify the
 * whole list (material-dialogs' onShow keeps the list).
 */
fun ObservableDialog.addShowListener(callback: (ObservableDialog) -> Unit): ObservableDialog = onShow(callback)

/**
 * The handler runs when the dialog is dismissed.
 */
fun ObservableDialog.addDismissListener(callback: (ObservableDialog) -> Unit): ObservableDialog = onDismiss(callback)

fun notifyListeners(listeners: List<(ObservableDialog) -> Unit>, dialog: ObservableDialog) {
    listeners.forEach { it(dialog) }
}
