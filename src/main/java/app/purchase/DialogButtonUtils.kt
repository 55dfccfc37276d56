package app.purchase

import com.afollestad.materialdialogs.internal.button.DialogActionButton

object DialogButtonUtils {

    @JvmStatic
    fun setButtonEnabled(dialog: CopyDialog, action: DialogAction, enabled: Boolean) {
        getActionButton(dialog, action).isEnabled = enabled
    }

    @JvmStatic
    fun hasVisibleButtons(dialog: CopyDialog): Boolean {
        // A dialog without a buttons layout counts as having no visible buttons.
        return dialog.dialog.buttonsLayout
                ?.visibleButtons
                ?.isNotEmpty() ?: false
    }

    @JvmStatic
    fun getActionButton(dialog: CopyDialog, action: DialogAction): DialogActionButton {
        // Unlike hasVisibleButtons, a missing buttons layout throws here.
        return dialog.dialog.buttonsLayout
                ?.actionButtons
                ?.get(action.index)
                ?: throw IllegalStateException(
                        "The dialog does not have an attached buttons layout.")
    }
}

/** The dialog's layout (its view). */
private val CopyDialog.dialog get() = view
