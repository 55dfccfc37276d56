/*
 * Hosts the home screen's app widgets and drives adding a new one. showWidget allocates an id and
 * binds it. When the system needs the user's consent, or the provider needs configuring, the
 * provider and id are parked in pending/pendingId and an activity is launched for a result. Work
 * resumes in a single activity-result listener, which is registered with the event bus on first
 * use. A finished widget is written to the database off the main thread, then added to the save
 * store before going home. Widget updates flow only while setRefreshing(true) is in effect, and
 * provider changes fan out to the preview listeners.
 */
package dralalio.launcher.widget

import android.app.Activity
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.Intent
import android.os.UserManager
import app.purchase.EventBus
import app.purchase.IconEntry
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.imported.WidgetProviderTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The home screen's app widget host: it listens for widget updates while home is shown. */
class WidgetHost private constructor(context: Context) : AppWidgetHost(context, HOST_ID) {
    /**
     * Tracks whether startListening was the last call made. setRefreshing compares against it so
     * that repeated calls do nothing.
     */
    private var listening = false

    companion object {
        /**
         * Passed to AppWidgetHost as this host's id. The widget ids allocated here are tied to it.
         */
        const val HOST_ID = 1024

        /**
         * Both request codes are checked in the result listener. Results with any other code are
         * left for other listeners.
         */
        private const val REQUEST_BIND = 5410
        private const val REQUEST_CONFIGURE = 5411

        /**
         * The constructor is private, so this is the only way to build a host. host is lateinit
         * and is set right after construction, so nothing in the constructor may touch it.
         */
        fun create(host: AppComponent): WidgetHost = WidgetHost(host.appContext).also { it.host = host }
    }

    private lateinit var host: AppComponent
    /**
     * Built from the constructor's context parameter.
     */
    private val manager = AppWidgetManager.getInstance(context)
    /**
     * Refreshed whenever installed providers change. Both add and remove go through this list.
     */
    private val previewListeners = ArrayList<WidgetProviderTracker.Listener>()
    /**
     * The provider waiting for a bind or configure result. A second showWidget before that result
     * arrives replaces it.
     */
    private var pending: AppWidgetProviderInfo? = null
    /**
     * The widget id that goes with pending. It is used when the result intent carries no id.
     */
    private var pendingId = -1
    /**
     * Ensures the result listener is added to the event bus only once, however many requests are
     * made.
     */
    private var activityListenerAdded = false

    /** The widget picker's title. */
    val titleRes: Int = R.string.widget_picker_title

    /** The installed widget providers of every profile. */
    val providers: List<AppWidgetProviderInfo>
        get() = host.context.getSystemService(UserManager::class.java).userProfiles.flatMap { manager.getInstalledProvidersForProfile(it) }

    /** The stored home widgets (the Widget table). */
    val widgets = Widgets()

    /**
     * Database writes for widgets that are already stored. Each call returns at once and writes on
     * the IO dispatcher.
     */
    inner class Widgets {
        /** Stores a home widget's height in dp. */
        fun updateHeight(id: Int, heightDp: Int) {
            host.launch { withContext(Dispatchers.IO) { host.database.widgetDao().updateHeight(id, heightDp) } }
        }
    }

    fun addListener(listener: WidgetProviderTracker.Listener) {
        previewListeners += listener
    }

    fun unregisterPreview(listener: WidgetProviderTracker.Listener) {
        previewListeners -= listener
    }

    /**
     * Called by AppWidgetHost when providers change. Iterating a copy lets a listener unregister
     * itself during refresh without breaking the loop.
     */
    override fun onProvidersChanged() {
        previewListeners.toList().forEach { it.refresh() }
    }

    /**
     * Adds a widget of [info] to home: binds a new widget id (asking the user through the home
     * activity when binding is not yet allowed), runs the provider's configuration if it has one,
     * then stores the widget.
     */
    fun showWidget(info: AppWidgetProviderInfo) {
        // A fresh id on every call. It is deleted again if the user cancels later.
        val widgetId = allocateAppWidgetId()
        // True when the launcher may already bind this provider for this profile. Only then is the
        // consent dialog skipped.
        if (manager.bindAppWidgetIdIfAllowed(widgetId, info.profile, info.provider, null)) {
            configure(widgetId, info)
            return
        }
        // Saved before the bind dialog is launched, so the result listener can continue with the
        // same provider and id.
        pending = info
        pendingId = widgetId
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER_PROFILE, info.profile)
        withActivity { it.startActivityForResult(intent, REQUEST_BIND) }
    }

    private fun configure(widgetId: Int, info: AppWidgetProviderInfo) {
        // A provider without a configuration activity is stored right away.
        if (info.configure == null) {
            store(widgetId, info)
            return
        }
        pending = info
        pendingId = widgetId
        // Flags 0 and null options. The result comes back under REQUEST_CONFIGURE.
        withActivity { startAppWidgetConfigureActivityForResult(it, widgetId, 0, REQUEST_CONFIGURE, null) }
    }

    private fun withActivity(block: (Activity) -> Unit) {
        if (!activityListenerAdded) {
            activityListenerAdded = true
            host.eventBus.addActivityListener(object : EventBus.ActivityEventListener {
                override fun onActivityResultListener(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                    // Returning false hands other request codes on to the remaining listeners.
                    if (requestCode != REQUEST_BIND && requestCode != REQUEST_CONFIGURE) return false
                    val info = pending
                    // Prefers the id in the result intent. With no intent, or no extra in it,
                    // pendingId is used.
                    val widgetId = data?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingId) ?: pendingId
                    // Cleared before dispatch, because configure may set it again when a bind
                    // result leads into configuration.
                    pending = null
                    when {
                        // With nothing pending or no valid id the result is still consumed, but
                        // nothing happens.
                        info == null || widgetId == -1 -> {}
                        // A cancelled bind or configure frees the allocated id so it does not
                        // linger with the system.
                        resultCode != Activity.RESULT_OK -> deleteAppWidgetId(widgetId)
                        // A successful bind goes on to configure, which either stores the widget
                        // or launches the configuration activity.
                        requestCode == REQUEST_BIND -> configure(widgetId, info)
                        else -> store(widgetId, info)
                    }
                    return true
                }

                override fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, isGranted: Boolean) = false
            })
        }
        // The block receives the activity from the event bus. The listener above is guaranteed to
        // exist before any result can arrive.
        host.eventBus.runWithActivity(block)
    }

    /** Stores the bound widget as the home widget (full width, the provider's height) and goes home. */
    private fun store(widgetId: Int, info: AppWidgetProviderInfo) {
        // The profile is stored as its serial number, not as a UserHandle.
        val user = host.context.getSystemService(UserManager::class.java).getSerialNumberForUser(info.profile)
        // The provider's minHeight is in pixels and is divided down to dp below. For example, 220
        // px at density 2.75 gives 80 dp.
        val density = host.context.resources.displayMetrics.density
        // Falls back to the provider's class name when there is no label.
        val label = info.loadLabel(host.context.packageManager) ?: info.provider.className
        // Created with id 0. The real id is read back after the insert.
        val entry = IconEntry(0, info.provider.packageName, info.provider.className, user, System.currentTimeMillis(),
            widgetId, label, label.lowercase(), 100, (info.minHeight / density).toInt(), 0, 0)
        host.launch {
            // The inserted row is found again by its timestamp. When no row matches, the id stays
            // 0.
            withContext(Dispatchers.IO) { host.database.widgetDao().insert(entry); entry.id = host.database.widgetDao().getIdByTimeStamp(entry.timeStamp) ?: 0 }
            // The home screen shows the new widget: it joins the stored items and the home row follows.
            val old = host.stateTracker.getCurrentEntry()
            host.saveStore.addSave(app.purchase.WidgetEntry(host, entry))
            host.stateTracker.onWidgetReplaced(old)
            host.eventLogger.logWidgetAdded(info)
            host.backHandler.navigateToRoot()
        }
    }

    /** Fill-screen toggle of the home widgets: mode 1 goes edge to edge, 0 keeps the tile margins. */
    fun fillScreen(mode: Int) {
        // Works on a snapshot of the saves. The new mode is set in memory at once, before the
        // database catches up.
        val saves = host.saveStore.copySaves()
        saves.forEach { it.setMode(mode) }
        host.launch {
            // Each save's row id gets the same mode value.
            withContext(Dispatchers.IO) { saves.forEach { host.database.widgetDao().updateAlignment(it.getRow().id, mode) } }
            // Runs only after every database update has finished.
            host.backHandler.notifyAllChanged()
        }
    }

    /**
     * Idempotent. Calling setRefreshing(true) twice calls startListening once.
     */
    fun setRefreshing(refreshing: Boolean) {
        if (refreshing == listening) return
        listening = refreshing
        if (refreshing) startListening() else stopListening()
    }

    /** Home was left: widget views stop receiving updates until it is shown again. */
    fun detach() = setRefreshing(false)

    /** In the background the host keeps its state; updates resume on the next show. */
    fun refresh() {
        // Re-issues startListening only while listening. A stopped host stays stopped.
        if (listening) startListening()
    }
}
/**
 * An alternative name for the same class.
 */
typealias WidgetController = WidgetHost
