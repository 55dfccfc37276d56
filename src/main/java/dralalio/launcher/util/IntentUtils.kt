/*
 * Starts a pending intent or a plain intent with clip-reveal options from the tapped view, and
 * answers false instead of throwing on failure.
 */
package dralalio.launcher.util

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.View

/** Starts activities from a tapped view, revealing them from it. */
object IntentUtils {
    /** Sends a session's activity intent; false when there is none or it was cancelled. */
    fun tryOpenSession(context: Context, intent: PendingIntent?, fillIn: Intent?, view: View?): Boolean {
        // No pending intent means there is nothing to send.
        if (intent == null) return false
        return try {
            // Sent with code 0. fillIn supplies the fields the pending intent lets callers fill
            // in, and the options are null without a view.
            intent.send(context, 0, fillIn, null, null, null, LauncherUtils.getBundleFor(view))
            true
        } catch (e: PendingIntent.CanceledException) {
            false
        }
    }

    /** Starts [intent] in a new task; false when no activity takes it. */
    fun startIntent(context: Context, intent: Intent, view: View?): Boolean = try {
        // NEW_TASK is added to the caller's own intent, so the flag stays on it afterwards.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), LauncherUtils.getBundleFor(view))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
