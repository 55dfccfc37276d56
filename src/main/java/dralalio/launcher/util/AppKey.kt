/*
 * Identifies an app by package, class and user serial number, with value equality from the data
 * class.
 */
package dralalio.launcher.util

import android.content.pm.LauncherActivityInfo
import app.purchase.ProfileManager

/** The same key serves as the app id that CheckAppsChangedTask hands on. */
typealias AppId = AppKey

/**
 * Names one launcher activity of one user: the App table's (package_name, class_name, user).
 */
data class AppKey(val packageName: String, val className: String, val userSerial: Long) {
    /**
     * Converts the activity's UserHandle to its profile serial number through ProfileManager.
     */
    constructor(profiles: ProfileManager, info: LauncherActivityInfo) :
        this(info.componentName.packageName, info.componentName.className, profiles.getSerialNumber(info.user))

    val appId: AppId get() = this
}
