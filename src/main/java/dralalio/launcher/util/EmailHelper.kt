/*
 * Starts a mail app with a prefilled subject and body, and reports whether any app accepted the
 * intent.
 */
package dralalio.launcher.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object EmailHelper {
    /** Opens a mail app with [subject] and [text] to the developer; false when none is installed. */
    fun sendEmail(context: Context, subject: String, text: String): Boolean {
        // SENDTO with a mailto URI is answered only by mail apps, not by every app that shares
        // text.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@launcher.example"))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)
        // When no app handles the intent, startActivity throws ActivityNotFoundException, which
        // becomes false.
        return try {
            context.startActivity(intent)
            true
        } catch (e: android.content.ActivityNotFoundException) {
            false
        }
    }
}
