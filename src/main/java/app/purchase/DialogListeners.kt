package app.purchase

fun ObservableDialog.addShowListener(callback: EventHandler<ObservableDialog, Unit>): ObservableDialog {
    listeners.add(callback)
    // A dialog that is already showing notifies every stored listener at once, not only the new
    // one.
    if (isShowing) {
        notifyListeners(listeners, this)
    }
    // Re-set on each call; it notifies the whole list, so earlier handlers still run.
    setOnShowListener { notifyListeners(listeners, this) }
    return this
}

/**
 * Only stores the handler; nothing here invokes it.
 */
fun ObservableDialog.addDismissListener(callback: EventHandler<ObservableDialog, Unit>): ObservableDialog {
    dismissListeners.add(callback)
    return this
}

fun notifyListeners(listeners: List<EventHandler<ObservableDialog, Unit>>, dialog: ObservableDialog) {
    listeners.forEach { it.handle(dialog) }
}
