/*
 * Collects launcher helpers: retrying suspend work, package and home-app queries, starting
 * activities with errors caught, restarting the process, and a shared set of user serial numbers.
 */
package dralalio.launcher.util

import kotlinx.coroutines.delay

/** Small helpers shared across the launcher. */
object IndexUtils {
    /**
     * Runs [block] with the attempt number (from 1) until it returns; a throwing attempt is retried
     * after [delayMs] ms, up to [times] attempts, and the last failure is rethrown.
     */
    suspend fun <T> retry(times: Int, delayMs: Long, block: suspend (Int) -> T): T {
        // With times = 3 and delayMs = 100, attempts 1 and 2 run here, and each failure waits 100
        // ms before the next attempt.
        for (attempt in 1 until times) {
            try {
                return block(attempt)
            } catch (e: Exception) {
                delay(delayMs)
            }
        }
        // The last attempt sits outside the try, so its exception reaches the caller. With times
        // of 1 or less the loop is skipped and block runs once.
        return block(times)
    }

    fun isSafeMode(context: android.content.Context): Boolean = context.packageManager.isSafeMode

    /** The installed package's version code, or -1 when it is not installed. */
    fun getVersionCode(packageManager: android.content.pm.PackageManager, packageName: String): Long =
        try {
            // A missing package throws NameNotFoundException, which maps to -1.
            androidx.core.content.pm.PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0))
        } catch (e: android.content.pm.PackageManager.NameNotFoundException) {
            -1L
        }

    /** The user serial numbers seen so far. */
    val serialNumbers: MutableSet<Long> = java.util.Collections.synchronizedSet(HashSet())

    /**
     * A duplicate serial changes nothing. Iterating the set still needs its lock, as with any
     * Collections.synchronizedSet.
     */
    fun registerSerialNumber(serialNumber: Long) {
        serialNumbers.add(serialNumber)
    }

    /** The insertion point from a binary search miss (-(point) - 1). */
    fun insertionIndex(searchResult: Int): Int = -(searchResult + 1)

    /** Starts [intent] from [bounds] with [options]; a missing or failing activity shows an error. */
    fun launch(context: android.content.Context?, intent: android.content.Intent, options: android.os.Bundle?, bounds: android.graphics.Rect?) {
        // A null context ends the call before the intent is touched.
        context ?: return
        // Set before the start so the started activity receives where the tap came from.
        intent.sourceBounds = bounds
        // ActivityNotFoundException is caught first, and the broader Exception clause takes every
        // other failure.
        try {
            context.startActivity(intent, options)
        } catch (e: android.content.ActivityNotFoundException) {
            app.purchase.ErrorLog.showActivityNotFound(context)
        } catch (e: Exception) {
            app.purchase.ErrorLog.showError(context, e)
        }
    }

    /** Sorts [list] in place with [comparator] when [sort] is true. */
    fun <T> sort(list: MutableList<T>, sort: Boolean, comparator: Comparator<in T>) {
        // With sort false the list is left as it is.
        if (sort) list.sortWith(comparator)
    }

    /** Opens the system's choice of home app (the advanced settings' entry). */
    fun showHomeSelector(component: dralalio.launcher.core.AppComponent) = openHomeSettings(component)

    /** Ends the launcher's process after scheduling its home activity to start again. */
    fun restartLauncher(context: android.content.Context) {
        // Without a launch intent the method returns and the process keeps running.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        // CLEAR_TASK with NEW_TASK replaces the existing task, so the home activity starts fresh.
        context.startActivity(intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK))
        // Killing the process only after the start call lets the launch reach the system first.
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    /** Redraws the home screen (its widgets and texts), e.g. after the font changed. */
    fun refreshWidgets(context: android.content.Context) {
        // Only posts a recreate request; the redraw happens wherever the bus handles it.
        dralalio.launcher.core.LauncherApplication[context].eventBus.requestRecreate()
    }

    /** The pin request a create-shortcut result carries (API 26), or null. */
    fun getPinItemRequest(intent: android.content.Intent): android.content.pm.LauncherApps.PinItemRequest? =
        intent.getParcelableExtra(android.content.pm.LauncherApps.EXTRA_PIN_ITEM_REQUEST)

    /** A legacy shortcut must carry an intent with an action or a component to start. */
    fun isInvalidShortcutIntent(intent: android.content.Intent?): Boolean =
        intent == null || (intent.action == null && intent.component == null)

    /** True when this app is the home app the system starts for the home key. */
    fun isDefaultLauncher(context: android.content.Context): Boolean {
        // Asks which activity the system would start for the home intent, counting default matches
        // only.
        val intent = android.content.Intent(android.content.Intent.ACTION_MAIN).addCategory(android.content.Intent.CATEGORY_HOME)
        val info = context.packageManager.resolveActivity(intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY)
        // A null resolution or another package's activity gives false.
        return info?.activityInfo?.packageName == context.packageName
    }

    /** Opens the system's choice of home app. */
    fun openHomeSettings(host: dralalio.launcher.core.AppComponent) {
        // NEW_TASK is added because host.context need not be an activity.
        val intent = android.content.Intent(android.provider.Settings.ACTION_HOME_SETTINGS)
            .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            host.context.startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            // Without a home-settings screen, the general settings screen opens instead.
            host.context.startActivity(android.content.Intent(android.provider.Settings.ACTION_SETTINGS).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** A lazy value for one thread (no locking). */
    fun <T> unsynchronizedLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

    /** Sends [intent] (a notification's), revealing its activity from [view]; false when there is none or it was cancelled. */
    fun openAction(context: android.content.Context, view: android.view.View?, intent: android.app.PendingIntent?, fillIn: android.content.Intent? = null): Boolean =
        IntentUtils.tryOpenSession(context, intent, fillIn, view)
}
