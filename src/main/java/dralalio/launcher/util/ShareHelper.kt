/*
 * Shares a store-page link for this package through the system chooser.
 */
package dralalio.launcher.util

import android.content.Context
import android.content.Intent
import dralalio.launcher.R

/** Shares a link to the launcher through the system share sheet. */
object ShareHelper {
    fun share(context: Context) {
        // Sent as plain text, so any app that takes text can receive the link.
        val text = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${context.packageName}")
        // NEW_TASK lets a context that is not an activity open the chooser.
        context.startActivity(Intent.createChooser(text, context.getString(R.string.pref_share)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
