/*
 * Decides whether this build is blocked and opens a download page. isBlocked checks, in this
 * order: a hard expiry for non-debug builds, a minimum version from preferences, and a
 * comma-separated blacklist of version codes. checkBlocked caches the first answer.
 * openDownloadLink tries the store app first and otherwise opens a URL from storage or a default.
 */
package dralalio.launcher.util

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.savesystem.PreferenceStore
import app.purchase.ErrorLog

object UpdateChecker {

    /**
     * Holds the first isBlocked result; once it is set, later checkBlocked calls return it and
     * ignore their prefs.
     */
    private var cachedAllowed: Boolean? = null

    private fun getMinVersion(prefs: PreferenceStore): Long? {
        return prefs.getLong("min_version")
    }

    private fun openPlayStore(context: Context, clickedView: View?): Boolean {
        val browserIntent: Intent =
            AppInfoUtils.launchIntent(context, "dralalio.launcher")
        // Only activities that resolve the intent are scanned, and the first one in the
        // com.android.vending package is used.
        val list = context.packageManager.queryIntentActivities(browserIntent, 0)
        for (resolveInfo in list) {
            if (resolveInfo.activityInfo.applicationInfo.packageName ==
                "com.android.vending"
            ) {
                val info = ComponentName(
                    resolveInfo.activityInfo.applicationInfo.packageName,
                    resolveInfo.activityInfo.name
                )

                MiscUtils.applyTaskFlags(browserIntent)

                browserIntent.sourceBounds =
                    clickedView?.let { ChipGroupPopulator.getViewBounds(it) }
                browserIntent.component = info
                try {
                    context.startActivity(browserIntent)
                } catch (ignored: ActivityNotFoundException) {
                    ErrorLog.reportMissingActivity(context)
                } catch (e: Exception) {
                    ErrorLog.logError(context, e)
                }
                // True is returned even when starting throws, so in that case openDownloadLink
                // does not fall back to the URL.
                return true
            }
        }
        return false
    }

    private fun getBlacklistedVersions(prefs: PreferenceStore): String? {
        return prefs.getString("blacklisted_versions")
    }

    private fun isBlocked(prefs: PreferenceStore): Boolean {
        val now = System.currentTimeMillis()
        val current = LauncherApplication.isDebug

        // non-debug builds stop working after a fixed point in time
        if (!current && now > 1610011695230L) return true

        // 394: version code of this build
        val min = getMinVersion(prefs)
        // With no stored minimum, the build is blocked after a second fixed cutoff. With a minimum
        // of 400, for example, code 394 is below it and is blocked, while a minimum of 394 lets it
        // pass.
        if (min == null) {
            if (now > 1604752209230L) return true
        } else if (394 < min) {
            return true
        }

        val blacklistedVersions = getBlacklistedVersions(prefs)

        try {
            // For example, "390,394" blocks this build, but an entry such as " 394" with a space
            // makes toInt throw; the exception is logged and the build stays unblocked.
            if (!blacklistedVersions.isNullOrEmpty() &&
                blacklistedVersions.split(",")
                .map(String::toInt).any { b -> b == 394 }
            ) {
                return true
            }
        } catch (e: NumberFormatException) {
            ErrorLog.logException(e)
        }

        return false
    }

    fun checkBlocked(prefs: PreferenceStore): Boolean  {
        return cachedAllowed ?: isBlocked(prefs).also { cachedAllowed = it }
    }

    fun openDownloadLink(etm: AppComponent, clickedView: View?) {
        if (openPlayStore(etm.context, clickedView)) return
        val extUrl = etm.storage.getString("external_download_link")
            ?: "https://updates.example/releases"
        IntentLauncher.openUrl(etm.context, extUrl)
    }
}
