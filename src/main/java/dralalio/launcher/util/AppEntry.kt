/*
 * Holds a launcher activity's package, class and user. The second constructor copies them from a
 * LauncherActivityInfo.
 */
package dralalio.launcher.util

import android.content.pm.LauncherActivityInfo
import android.os.UserHandle

/** One launcher activity of a user: package, class and the user it belongs to. */
class AppEntry(private val pkg: String, private val cls: String, val user: UserHandle) {
    constructor(info: LauncherActivityInfo) : this(info.componentName.packageName, info.componentName.className, info.user)

    fun packageName(): String = pkg

    fun className(): String = cls
}
