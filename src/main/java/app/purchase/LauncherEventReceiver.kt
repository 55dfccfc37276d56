/*
 * Listens for system broadcasts about locale, wallpaper and artwork, managed work profiles and
 * legacy shortcut installs, and passes each one to the matching launcher subsystem. start()
 * attaches this component to the launcher and stores the application context. It then drops any
 * earlier registration and registers a new receiver, so calling start() again still leaves exactly
 * one. Which actions the filter includes depends on FeatureFlags, and handleIntent assumes that
 * filtering has already happened. dispose() and unregisterReceiver() remove the registration.
 */
package app.purchase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.UserHandle
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherComponent
import dralalio.launcher.util.AppIconCache
import dralalio.launcher.util.FeatureFlags

class LauncherEventReceiver(
    private val launcher: AppComponent,
    atAGlanceManager: AtAGlanceManager
) : LauncherComponent {
    /**
     * Non-null only while a receiver is registered, so unregisterReceiver() can be called any
     * number of times.
     */
    private var receiver: BroadcastReceiver? = null
    /**
     * Set only by start(); both registration and unregistration dereference it with !!.
     */
    private var context: Context? = null

    private fun registerActions() {
        receiver = ActionReceiver()

        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_LOCALE_CHANGED)

        // Wallpaper and artwork actions are added only when the legacy flag is off, and the check
        // in handleIntent relies on this.
        if (!FeatureFlags.legacyWallpaperEvents) {
            filter.addAction(Intent.ACTION_WALLPAPER_CHANGED)
            filter.addAction(ARTWORK_CHANGED_ACTION)
        }

        filter.addAction(Intent.ACTION_MANAGED_PROFILE_ADDED)
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_REMOVED)

        if (FeatureFlags.hasManagedProfileAvailability) {
            filter.addAction(Intent.ACTION_MANAGED_PROFILE_AVAILABLE)
            filter.addAction(Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE)
            filter.addAction(Intent.ACTION_MANAGED_PROFILE_UNLOCKED)
        }

        if (!FeatureFlags.installShortcutHandledElsewhere) {
            filter.addAction(INSTALL_SHORTCUT_ACTION)
        }

        // Requires start() to have set context first, otherwise this throws a
        // NullPointerException. Muzei and INSTALL_SHORTCUT come from other apps, so from API 33
        // the receiver must be registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context!!.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context!!.registerReceiver(receiver, filter)
        }
    }

    fun handleIntent(context: Context, intent: Intent) {
        // Intents with no action are ignored.
        val action = intent.action ?: return

        if (action == Intent.ACTION_WALLPAPER_CHANGED || action == ARTWORK_CHANGED_ACTION) {
            // Throws IllegalStateException if a wallpaper or artwork broadcast arrives while the
            // legacy flag is set.
            check(!FeatureFlags.legacyWallpaperEvents)
            launcher.wallpaperColors.applyWallpaperChange(true)
        } else if (action == Intent.ACTION_LOCALE_CHANGED) {
            val iconCache = AppIconCache(launcher)
            // A locale change starts an app sync only when the icon cache reports that it needs a
            // rebuild.
            if (iconCache.needsRebuild()) {
                launcher.appManager.startSync()
            }
        } else if (action == Intent.ACTION_MANAGED_PROFILE_REMOVED || action == Intent.ACTION_MANAGED_PROFILE_ADDED) {
            // The profile list is refreshed before the widget.
            launcher.userProfiles.refreshProfiles()
            launcher.widget.refresh()
        } else if (action == Intent.ACTION_MANAGED_PROFILE_AVAILABLE || action == Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE || action == Intent.ACTION_MANAGED_PROFILE_UNLOCKED) {
            // Intents without EXTRA_USER are dropped. UNLOCKED passes this step but matches
            // nothing in the inner test.
            val userHandle = intent.getParcelableExtra<UserHandle>(Intent.EXTRA_USER) ?: return

            if ("android.intent.action.MANAGED_PROFILE_AVAILABLE" == action || "android.intent.action.MANAGED_PROFILE_UNAVAILABLE" == action) {
                QuietModeChangedTask(launcher, userHandle)
            }
        } else if (action == INSTALL_SHORTCUT_ACTION) {
            launcher.shortcutHandler.createAndPinLegacyShortcut(intent)
        }
    }

    fun unregisterReceiver() {
        val receiver = this.receiver
        // When nothing is registered, context is never touched, so calling this before start()
        // does not throw.
        if (receiver != null) {
            context!!.unregisterReceiver(receiver)
            this.receiver = null
        }
    }

    fun start() {
        launcher.attach(this)

        context = launcher.appContext

        // Removes any receiver from an earlier start() so the same actions are not registered
        // twice.
        unregisterReceiver()
        registerActions()
        // The shortcut handler (which INSTALL_SHORTCUT reaches) starts now: it fills the Shortcut table on home ticks.
        launcher.shortcutHandler
    }

    override fun dispose() {
        unregisterReceiver()
    }

    /**
     * Declared inner so it can forward to the outer handleIntent.
     */
    inner class ActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            handleIntent(context, intent)
        }
    }

    companion object {
        private const val ARTWORK_CHANGED_ACTION = "com.google.android.apps.muzei.ACTION_ARTWORK_CHANGED"
        private const val INSTALL_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT"
    }
}
