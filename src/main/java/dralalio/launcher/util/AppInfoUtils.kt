/*
 * Static helpers for reading application flags and building an app-store intent.
 */
package dralalio.launcher.util

import android.content.pm.ApplicationInfo

object AppInfoUtils {
    fun isSystemApp(info: ApplicationInfo): Boolean =
        (info.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0

    /** Opens [packageName]'s page in an app store. */
    fun launchIntent(context: android.content.Context, packageName: String): android.content.Intent =
        android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=$packageName"))
}
