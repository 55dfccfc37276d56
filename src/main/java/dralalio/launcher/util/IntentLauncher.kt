/*
 * Opens a URL or URI with an ACTION_VIEW intent. Every overload ends in openUrl, and a string
 * resource is looked up first.
 */
package dralalio.launcher.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.annotation.StringRes
import dralalio.launcher.core.AppComponent

/** Opens links and URIs in whatever app handles them (a browser, the Play Store). */
object IntentLauncher {
    /** @return false when no app can open [url] */
    fun openUrl(context: Context, url: String): Boolean {
        // NEW_TASK lets a context that is not an activity start the viewer.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            // No handler means ActivityNotFoundException, which is returned as false rather than
            // thrown.
            false
        }
    }

    fun openWebPage(context: Context, url: String) = openUrl(context, url)

    /** [source] is the view the link was opened from. */
    fun openLink(context: Context, url: String, source: View?) = openUrl(context, url)

    fun openLink(context: Context, @StringRes url: Int, source: View?) = openUrl(context, context.getString(url))

    /**
     * The component only supplies its context.
     */
    fun openUri(component: AppComponent, uri: String, source: View?) = openUrl(component.context, uri)
}
