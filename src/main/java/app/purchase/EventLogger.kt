/*
 * Sends launcher usage events to Firebase Analytics and keeps a stored on/off preference that is
 * also pushed to Analytics and Crashlytics collection. setAnalyticsEnabled and
 * saveAnalyticsEnabled write the preference; logItemOpened and logLaunch read it back, counting an
 * unset value as enabled. logLaunch also stores a launch record through the usage DAO on the IO
 * dispatcher. Only logOpenAction keeps state between calls, a throttle time.
 */
package app.purchase

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.notification.NotificationEntry
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EventLogger(context: Context, private val prefs: SharedPreferences) {

    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    /**
     * Epoch milliseconds before which logOpenAction logs nothing; 0 lets the first call through.
     */
    private var lastActionTime: Long = 0

    /**
     * One switch drives both Analytics and Crashlytics collection, so the two stay equal after
     * each call here.
     */
    private fun applyCollectionEnabled(enabled: Boolean) {
        analytics.setAnalyticsCollectionEnabled(enabled)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled)
    }

    fun setAnalyticsEnabled(enabled: Boolean) {
        // An unset preference counts as enabled, as in logItemOpened.
        val isEnabled = prefs.getBoolean("dralalio.launcher.key.ANALYTICS", true)
        // Order matters: analytics_disabled is logged while collection is still on, and
        // analytics_enabled only after it is turned back on. Example: stored true, request false
        // logs analytics_disabled, then saves false.
        if (isEnabled != enabled) {
            if (!enabled) {
                logEvent("analytics_disabled")
            }
            saveAnalyticsEnabled(enabled)
            if (enabled) {
                logEvent("analytics_enabled")
            }
        } else if (enabled) {
            // Stored and requested both true writes nothing and logs only analytics_keep_enabled;
            // both false does nothing.
            logEvent("analytics_keep_enabled")
        }
    }

    /**
     * apply() writes asynchronously, and collection is switched right away without waiting for the
     * write.
     */
    fun saveAnalyticsEnabled(enabled: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean("dralalio.launcher.key.ANALYTICS", enabled)
        editor.apply()
        applyCollectionEnabled(enabled)
    }

    fun logItemOpened(item: LauncherHost) {
        val enabled = prefs.getBoolean("dralalio.launcher.key.ANALYTICS", true)
        // Reapplies the stored preference to Firebase collection, with unset counting as enabled.
        applyCollectionEnabled(enabled)
    }

    fun logLaunch(appComponent: AppComponent, item: LaunchItem, source: LaunchSource, notification: NotificationEntry? = null) {
        val launchTime = System.currentTimeMillis()
        val enabled = prefs.getBoolean("dralalio.launcher.key.ANALYTICS", true)
        // Events are logged only when registerLaunch (tryRefresh) returns true; the launch record
        // below is stored either way.
        if (item.registerLaunch(launchTime)) {
            // Only open_action_item depends on the preference; open_item is logged whatever it
            // says.
            if (enabled) {
                val action = item.launchInfo().type
                val bundle = Bundle()
                bundle.putInt("info_type", action)
                analytics.logEvent("open_action_item", bundle)
            }
            val launchBundle = Bundle()
            launchBundle.putString("location", LaunchLocations.nameOf(appComponent, source))
            analytics.logEvent("open_item", launchBundle)
        }
        // Store the launch record off the caller's dispatcher; failures are ignored.
        appComponent.launch {
            withContext(Dispatchers.IO) {
                val entry = LaunchRecord(launchTime, item.launchInfo(), 1L)
                try {
                    appComponent.database.usageDao().insert(entry)
                } catch (ignore: Exception) {
                }
            }
        }
    }

    fun logQuickReplySent(notificationKey: String?) {
        // Null or empty keys log nothing; the key is not put in the bundle.
        if (!TextUtils.isEmpty(notificationKey)) {
            val bundle = Bundle()
            analytics.logEvent("quick_reply_sent", bundle)
        }
    }

    fun logSearch(query: String?) {
        // TextUtils.isEmpty is true for null and empty strings, so only a non-empty query is
        // logged.
        if (!TextUtils.isEmpty(query)) {
            val bundle = Bundle()
            bundle.putString("search_term", query)
            analytics.logEvent("search", bundle)
        }
    }

    fun logShortcutAdd(shortcut: Shortcut) {
        // A shortcut type without an event name returns before logging.
        val eventName = ShortcutEvents.eventNameFor(shortcut) ?: return
        val bundle = Bundle()
        analytics.logEvent(eventName, bundle)
    }

    fun logWidgetAdded(component: AppWidgetProviderInfo?) {
        if (component != null) {
            val bundle = Bundle()
            bundle.putString("widget_component", component.provider.flattenToShortString())
            analytics.logEvent("widget_add", bundle)
        }
    }

    fun logAddedToFavorites(source: Int) {
        val bundle = Bundle()
        bundle.putInt("value", source)
        analytics.logEvent("added_to_favorites", bundle)
    }

    /** Whether the home screen shows the media player row, kept as a user property. */
    fun setHsiHighlighted(highlighted: Boolean) {
        analytics.setUserProperty("hsi_highlighted", highlighted.toString())
    }

    fun logEvent(eventName: String) {
        analytics.logEvent(eventName, Bundle())
    }

    // Logged at most once every three minutes.
    fun logOpenAction() {
        val curTime = System.currentTimeMillis()
        // Each logged call sets lastActionTime 180000 ms ahead. Example: a call at t=1000 logs and
        // sets 181000; calls up to 181000 are skipped, and one at 181001 logs again.
        if (curTime > lastActionTime) {
            lastActionTime = curTime + (1000 * 60 * 3).toLong()
            analytics.logEvent("open_action", Bundle())
        }
    }

    fun logNotifDialogAnswer(isApproved: Boolean) {
        val event = if (isApproved) "notif_dialog_positive" else "notif_dialog_negative"
        analytics.logEvent(event, Bundle())
    }

    fun logNotifDialogNeutral() {
        analytics.logEvent("notif_dialog_neutral", Bundle())
    }

    companion object

}

/** Analytics event names of added shortcuts by their Shortcut table type. */
object ShortcutEvents {
    /**
     * Type 0 gives shortcut_add, 1 gives shortcut_add_legacy; any other type gives null, so
     * logShortcutAdd logs nothing.
     */
    fun eventNameFor(shortcut: CallShortcutInfo): String? = when (shortcut.record.type) {
        0 -> "shortcut_add"
        1 -> "shortcut_add_legacy"
        else -> null
    }
}

// Names the code above uses for launched items, their records and added widgets.
private typealias LaunchItem = ItemInfo
private typealias LaunchRecord = SourceRange
private typealias Shortcut = CallShortcutInfo
private fun ItemInfo.registerLaunch(time: Long) = tryRefresh(time)
private fun ItemInfo.launchInfo() = getRow()
private object LaunchLocations {
    fun nameOf(component: AppComponent, source: LaunchSource) = source.name
}
