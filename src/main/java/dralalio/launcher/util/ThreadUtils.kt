/*
 * Checks the calling thread by comparing its looper with the main looper; a thread without a
 * looper counts as a background thread.
 */
package dralalio.launcher.util

import android.os.Looper

object ThreadUtils {
    private fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()

    fun assertMainThread() = check(isMainThread()) { "must run on the main thread" }

    fun assertBackgroundThread() = check(!isMainThread()) { "must not run on the main thread" }
}
