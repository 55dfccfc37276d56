/*
 * Does all its work in the constructor by handing a market details URI to IntentLauncher.openUrl,
 * and keeps nothing afterwards.
 */
package dralalio.launcher.util

import android.app.Activity
import dralalio.launcher.core.AppComponent

/** Opens the Play Store page of [target] (the launcher itself when null) to update it. */
class UpdateAllTask(host: AppComponent, activity: Activity, target: String?) {
    init {
        IntentLauncher.openUrl(activity, "market://details?id=" + (target ?: activity.packageName))
    }
}
