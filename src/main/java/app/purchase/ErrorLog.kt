/*
 * Gathers error logging and user-facing error messages in one object. Every Throwable variant ends
 * in logThrowable, which writes a warning to Logcat and records the exception with Crashlytics.
 * The showError variants show a short toast from a string resource.
 */
package app.purchase

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dralalio.launcher.R

/** Error reporting: logs go to crash reporting (a local stand-in), user-facing errors to a toast. */
object ErrorLog {
    private const val TAG = "ErrorLog"

    fun logThrowable(e: Throwable, tag: String? = null) {
        Log.w(tag ?: TAG, e)
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    fun log(e: Throwable) = logThrowable(e)

    fun logException(e: Throwable) = logThrowable(e)

    fun report(e: Throwable) = logThrowable(e)

    /**
     * Here the message is used as the log tag, not as the log text.
     */
    fun logError(e: Throwable, message: String? = null) = logThrowable(e, message)

    fun logError(context: Context, e: Throwable) = logThrowable(e)

    fun report(context: Context, e: Throwable, tag: String? = null) = logThrowable(e, tag)

    /**
     * Only a log line goes to Crashlytics; nothing is written to Logcat and no exception is
     * recorded.
     */
    fun logMissing(tag: String) {
        FirebaseCrashlytics.getInstance().log("missing: $tag")
    }

    fun showError(context: Context, messageRes: Int = R.string.error_generic) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show()
    }

    fun showError(context: Context, e: Throwable) {
        logThrowable(e)
        // Logs first, then shows the generic message whatever the exception was.
        showError(context)
    }

    fun reportFallback(context: Context) = showError(context, R.string.error_no_activity)

    fun reportMissingActivity(context: Context) = showError(context, R.string.error_no_activity)

    fun showActivityNotFound(context: Context) = showError(context, R.string.error_no_activity)

    fun showPinError(context: Context) = showError(context, R.string.error_pin_shortcut)

    fun showPinRejected(context: Context) = showError(context, R.string.error_pin_rejected)
}
