/*
 * Copies a fixed string to the system clipboard when the dialog callback fires, then shows a short
 * toast as confirmation.
 */
package app.purchase

import android.content.ClipData
import android.content.ClipboardManager
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog

private class CopyToClipboardAction(
    private val copyDialog: MaterialDialog,
    private val text: String
) : (MaterialDialog) -> Unit {
    override fun invoke(callback: MaterialDialog) {
        val clipboard = copyDialog.context.getSystemService("clipboard") as ClipboardManager
        // The same text is both the clip label and its content, and the dialog passed to invoke is
        // not used.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
        Toast.makeText(copyDialog.context, "✅", Toast.LENGTH_SHORT).show()
    }
}
