/*
 * Follows the home screen's lifecycle (start, shown, hidden, stop, home key presses) and passes it
 * on to the host's widget, back handler, scrollbar and event dispatcher. started is set by
 * onStart, and sessionStarted makes startSession enable notification listening, start the
 * background work and send the first tick once per session, until onStop clears it. Timestamps of
 * the last stop, show and key press decide whether a return to home counts as fresh and filter out
 * repeated home presses.
 */
package app.purchase

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Handler
import dralalio.launcher.core.AppComponent
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.ui.HomeActivity
import java.lang.System.currentTimeMillis

class HomeScreenController(
        private val host: AppComponent) {

    companion object {
        /**
         * Milliseconds after the last onStop beyond which onHomeShown treats the return as a fresh
         * visit.
         */
        private const val STOP_TIME_THRESHOLD = 3000L
        /**
         * Milliseconds within which a repeated home press, or a full press soon after a show, is
         * ignored.
         */
        private const val KEY_PRESS_THRESHOLD = 300L
    }

    private var started = false
    private var sessionStarted = false

    private var lastStopTime = 0L
    private var lastShownTime = 0L
    private var lastKeyPressTime = 0L

    fun onStart() {
        started = true

        val time = currentTimeMillis()

        startSession(time)
        requestRefresh()
    }

    fun tryOpenSearch(
            force: Boolean = false): Boolean {

        // Returns false while the scrollbar is busy. A forced call refreshes the back handler and
        // returns true; otherwise it returns true only if the home controller is showing or a back
        // is pending.
        if (host.scrollbar.isBusy()) return false

        if (host.homeController.isShowing() && !force) {
            return true
        }

        if (force) {
            host.backHandler.refresh()
        } else if (host.backHandler.hasPendingBack()) {
            return true
        }

        return force
    }

    fun onHomeShown(activity: HomeActivity) {
        lastShownTime = currentTimeMillis()

        host.widget.setRefreshing(true)

        // The widget is set refreshing even before start; the rest runs only once started and
        // while no session is open, that is, after onStop.
        if (!started || sessionStarted) return

        // Example: a stop at 10000 and a show at 13500 is past 13000, so search is reopened; a
        // show at 12000 only clears pending state.
        if (lastShownTime > lastStopTime + STOP_TIME_THRESHOLD) {
            val screen = host.backHandler.getScreenState()

            if (screen == ScreenType.HOME || screen == ScreenType.ALL || screen == ScreenType.SEARCH) {
                tryOpenSearch(true)

                if (screen != ScreenType.HOME) {
                    host.eventDispatcher.scrollToTop()
                    // Posting runs openSearch on a later turn of this thread's message loop, after
                    // scrollToTop.
                    Handler().post(HomeActivityRunnable(activity))
                }
            }
        } else {
            host.homeController.clearPending()
        }

        host.backHandler.tickItems(lastShownTime)

        startSession(lastShownTime)
    }

    fun onHomeHidden() {
        host.widget.detach()

        if (!started) return

        requestRefresh()
    }

    fun onHomeKeyPressed(activity: HomeActivity, full: Boolean) {
        if (!started) return

        val time = currentTimeMillis()

        // Example: a press at 5200 after one at 5000 is dropped, since 5200 <= 5300.
        if (time <= lastKeyPressTime + KEY_PRESS_THRESHOLD) return

        lastKeyPressTime = time

        // The key is marked handled even when a non-full press goes no further.
        activity.setKeyHandled(true)

        if (!full) return
        if (time <= lastShownTime + KEY_PRESS_THRESHOLD) return

        // Search opens directly only on the home screen, with the HOME_SEARCH preference on,
        // storage unlocked and the event signal not true; otherwise a forced tryOpenSearch runs.
        if (host.backHandler.getScreenState() == ScreenType.HOME
                && host.sharedPreferences.getBoolean("dralalio.launcher.key.HOME_SEARCH", false)
                && !host.storage.isLocked && host.homeController.getEventSignal().value != true) {

            activity.searchController.openSearch()
        } else {
            tryOpenSearch(true)
        }
    }

    fun onBackground() {
        host.widget.refresh()
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int,
            permissions: Array<String>, grantResults: IntArray) {

        if (permissions.isEmpty()) return

        val requested = permissions.distinct()

        // only support one permission at a time
        require(requested.size == 1)

        // Only grantResults[0] is read, and an empty results array counts as denied.
        val granted = grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED

        host.eventDispatcher.onRequestPermissionsResult(activity,
                requestCode, permissions.joinToString(), granted)
    }

    fun isHomeActive(): Boolean {
        // Uses the non-forced path, so any busy scrollbar makes this false.
        return started && tryOpenSearch()
    }

    fun onStop() {
        if (started && sessionStarted) {
            sessionStarted = false

            host.scrollbar.hide()
            host.eventDispatcher.resetTickListeners()
        }

        host.widget.setRefreshing(false)

        NotificationListener.disable()

        // Read by onHomeShown for its three-second freshness check.
        lastStopTime = currentTimeMillis()
    }

    fun onActivityResult(
            activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {

        host.eventDispatcher.onActivityResult(activity, requestCode, resultCode, data)
    }

    private fun startSession(time: Long) {
        if (!started || sessionStarted) return

        sessionStarted = true

        NotificationListener.enable(host.notifications)
        host.startBackground()
        host.eventDispatcher.notifyTick(time)
    }

    private fun requestRefresh() {
        host.backHandler.refresh()
    }

    private class HomeActivityRunnable(private val activity: HomeActivity) : Runnable {
        override fun run() {
            activity.searchController.openSearch()
        }
    }
}
