/*
 * Static helpers that reach a MaterialDialog's action buttons through its view's buttons layout,
 * to enable or disable one button or check whether any button is visible.
 */
package app.purchase

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.internal.button.DialogActionButton

object DialogButtonUtils {

    @JvmStatic
    fun setButtonEnabled(dialog: MaterialDialog, action: WhichButton, enabled: Boolean) {
        getActionButton(dialog, action).isEnabled = enabled
    }

    @JvmStatic
    fun hasVisibleButtons(dialog: MaterialDialog): Boolean {
        // A dialog with no buttons layout counts as having no visible buttons.
        return dialog.view.buttonsLayout
                ?.visibleButtons
                ?.isNotEmpty() ?: false
    }

    @JvmStatic
    fun getActionButton(dialog: MaterialDialog, action: WhichButton): DialogActionButton {
        // The button is picked by the WhichButton's index; with no buttons layout this throws, so
        // setButtonEnabled throws as well.
        return dialog.view.buttonsLayout
                ?.actionButtons
                ?.get(action.index)
                ?: throw IllegalStateException(
                        "The dialog does not have an attached buttons layout.")
    }
}
