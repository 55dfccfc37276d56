package app.purchase

import android.annotation.SuppressLint
import android.text.InputType
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.afollestad.materialdialogs.WhichButton.POSITIVE
import com.google.android.material.textfield.TextInputLayout
import androidx.core.widget.doOnTextChanged
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.callbacks.onShow
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.input.R
import com.afollestad.materialdialogs.utils.MDUtil.maybeSetTextColor

/**
 * Sets up this dialog with a text input field and an optional callback.
 *
 * @param message Hint text.
 * @param messageRes Hint text resource id.
 * @param prefill Prefill text.
 * @param prefillRes Prefill text resource id.
 * @param inputType Type of allowed input.
 * @param maxLength Maximum allowed length.
 * @param waitForPositiveButton If callback should wait for positive button press.
 * @param emptyAllowed If input can be empty.
 * @param callback A function that will be invoked with an EditText submission.
 */
@SuppressLint("CheckResult")
fun MaterialDialog.inputDialog(
  message: String? = null,
  messageRes: Int? = null,
  prefill: CharSequence? = null,
  prefillRes: Int? = null,
  inputType: Int = InputType.TYPE_CLASS_TEXT,
  maxLength: Int? = null,
  waitForPositiveButton: Boolean = true,
  emptyAllowed: Boolean = false,
  callback: (MaterialDialog.(CharSequence) -> Unit)? = null
): MaterialDialog {
  // Every accessor below looks up views inside this layout, so it must be set before prefill, hint
  // or counter setup.
  this.customView(R.layout.md_dialog_stub_input)
  this.onShow { this.showKeyboard() }

  // Show positive button by default.
  if (!hasVisibleButtons()) positiveButton(android.R.string.ok)

  if (callback != null && waitForPositiveButton) {
    // A null editable reaches the callback as an empty string.
    positiveButton { callback(this, getInputField().text ?: "") }
  }

  // Prefill is written before the text watcher is added below, so it never triggers the watcher or
  // an immediate callback.
  this.setPrefillText(prefill, prefillRes, emptyAllowed)
  this.applyInputConfig(message, messageRes, inputType)

  if (maxLength != null) {
    getInputLayout().apply {
      isCounterEnabled = true
      counterMaxLength = maxLength
    }
    // Runs once so the counter reflects the prefill before any typing.
    updateCounter(emptyAllowed)
  }

  TextInputUtils.addTextWatcher(this.getInputField()) { characters ->
    if (!emptyAllowed) setButtonEnabled(POSITIVE, characters.isNotEmpty())
    if (maxLength != null) updateCounter(emptyAllowed)
    // Without waiting, the callback fires on every edit.
    if (!waitForPositiveButton) callback?.invoke(this, characters)
  }

  return this
}

private fun MaterialDialog.setPrefillText(
  prefill: CharSequence?,
  prefillRes: Int?,
  emptyAllowed: Boolean
) {
  val resources = context.resources
  val input = getInputField()
  // Prefill wins over prefillRes; with neither given the field stays empty.
  val text = prefill ?: if (prefillRes != null) resources.getString(prefillRes) else ""
  if (text.isNotEmpty()) {
    input.setText(text)
    // The cursor moves to the end only once the dialog shows, e.g. after "abc" it sits at 3.
    onShow { input.setSelection(text.length) }
  }
  // With an empty prefill and emptyAllowed false, the positive button starts disabled.
  this.setButtonEnabled(POSITIVE, emptyAllowed || text.isNotEmpty())
}

private fun MaterialDialog.findInputLayout(): TextInputLayout {
  return this.getCustomView().findViewById<View>(R.id.md_input_layout) as? TextInputLayout
    ?: throw IllegalStateException("You have not setup this dialog as an input dialog.")
}

/** Get the dialog's text input layout. */
fun MaterialDialog.getInputLayout(): TextInputLayout {
  // The layout is looked up once and cached in the dialog's config for later calls.
  return (config[INPUT_LAYOUT_TAG] as? TextInputLayout)
    ?: findInputLayout().also {
    config[INPUT_LAYOUT_TAG] = it
  }
}

/** Get the dialog's text input field. */
fun MaterialDialog.getInputField(): EditText {
  return this.getInputLayout().editText
    ?: throw IllegalStateException("You have not setup this dialog as an input dialog.")
}

private fun MaterialDialog.applyInputConfig(
  message: String?,
  messageRes: Int?,
  inputType: Int
) {
  val resources = context.resources
  getInputField().apply {
    hint = message ?: if (messageRes != null) resources.getString(messageRes) else null
    this.inputType = inputType
    maybeSetTextColor(this@applyInputConfig.context, R.attr.md_color_content, R.attr.md_color_hint)
    this@applyInputConfig.bodyFont?.let {
      this.typeface = it
    }
  }
}

/** The positive button is enabled while the input fits in the counter's maximum. */
private fun MaterialDialog.updateCounter(emptyAllowed: Boolean) {
  val currentLength = getInputField().text?.length ?: 0
  if (!emptyAllowed && currentLength == 0) return
  val maxLength = getInputLayout().counterMaxLength
  if (maxLength > 0) setButtonEnabled(POSITIVE, currentLength <= maxLength)
}

// The keyboard and the action buttons, as used above.
private fun MaterialDialog.showKeyboard() = getInputField().let { it.requestFocus() && context.getSystemService(InputMethodManager::class.java).showSoftInput(it, 0) }
private fun MaterialDialog.hasVisibleButtons() = DialogButtonUtils.hasVisibleButtons(this)
private fun MaterialDialog.setButtonEnabled(which: WhichButton, enabled: Boolean) = DialogButtonUtils.setButtonEnabled(this, which, enabled)

private object TextInputUtils {
  fun addTextWatcher(field: EditText, onChanged: (CharSequence) -> Unit) = field.doOnTextChanged { text, _, _, _ -> onChanged(text ?: "") }
}

private const val INPUT_LAYOUT_TAG = "[custom_view_input_layout]"
