/*
 * Compares a user handle with the process's own user, and counts a null handle as the current user
 * too.
 */
package dralalio.launcher.core

import android.content.Context
import android.os.Process
import android.os.UserHandle

/** Tells the profile the launcher runs in apart from work profiles. */
class UserTracker(context: Context) {
    private val currentUser: UserHandle = Process.myUserHandle()

    fun isCurrentUser(handle: UserHandle?): Boolean = handle == null || handle == currentUser
}
