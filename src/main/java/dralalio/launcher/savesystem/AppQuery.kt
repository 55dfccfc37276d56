/*
 * Keeps the App table in step with the launcher activities the system reports. attach must come
 * first: it stores the component, listens for package callbacks and broadcasts, and starts
 * first-start indexing or a sync; each package change then calls startSync and tells listeners
 * which of that package's activities to refresh. The sync's findings come back through update,
 * which writes App rows on the IO dispatcher and passes item changes to a ChangeTracker.
 * queryActivities and getInfo filter the current user's activities by package-manager state, while
 * attachApp and detachApp open an app or its details screen, crossing profiles through
 * LauncherApps.
 */
package dralalio.launcher.savesystem

import app.purchase.appDao
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.os.Process
import android.graphics.Rect
import android.os.Bundle
import android.os.UserHandle
import app.purchase.AppRecord
import app.purchase.AppSummary
import app.purchase.ChangeTracker
import app.purchase.FirstStartTask
import app.purchase.LoadingViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.purchase.ItemOp
import dralalio.launcher.core.AppComponent
import dralalio.launcher.savesystem.sql.DataBase
import dralalio.launcher.savesystem.sql.FeedItemKey
import dralalio.launcher.util.AppEntry
import dralalio.launcher.util.AppId

/**
 * The installed launcher activities (through LauncherApps) and the App table kept in step with
 * them. LauncherApplication builds it with the database; the component attaches itself, after
 * which package changes start an app sync (AppManager.startSync).
 */
class AppQuery(val database: DataBase) {
    enum class Action { ADD, REMOVE_DELETE, REMOVE_HIDE, REMOVE_DISABLE }

    /** Told when a package's shortcuts may have changed, or all of them. */
    interface Listener {
        fun onReset()

        fun refreshShortcuts(apps: ArrayList<AppId>)
    }

    /**
     * Set once by attach; nearly everything here reads it, so a call before attach throws
     * UninitializedPropertyAccessException, and isReady tests just this.
     */
    private lateinit var host: AppComponent
    private val listeners = ArrayList<Listener>()

    /** Set by the last app sync: a stored app waits for its package to become available. */
    private var pendingFlag = false
    val pending: Boolean get() = pendingFlag

    val isReady: Boolean get() = ::host.isInitialized

    /**
     * Looked up from the host's context on each access, so it only works after attach.
     */
    private val launcherApps: LauncherApps
        get() = host.context.getSystemService(LauncherApps::class.java)

    private val callback = object : LauncherApps.Callback() {
        override fun onPackageRemoved(packageName: String, user: UserHandle) = changed(packageName, user)
        override fun onPackageAdded(packageName: String, user: UserHandle) = changed(packageName, user)
        override fun onPackageChanged(packageName: String, user: UserHandle) = changed(packageName, user)
        // Bulk availability events may cover several packages, so they pass null: a sync still
        // starts but listeners get an empty id list.
        override fun onPackagesAvailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) = changed(null, user)
        override fun onPackagesUnavailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) = changed(null, user)
    }

    /**
     * Called while the component is built. Once it is up: on first start (no stored apps) the
     * launcher activities are indexed, otherwise the stored apps are checked against them.
     */
    fun attach(host: AppComponent) {
        this.host = host
        launcherApps.registerCallback(callback)
        // The current user's package broadcasts start a sync too (on a device the callback above
        // reports the same change; a second sync finds nothing left to do).
        host.context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // For a "package:" URI the scheme-specific part is the package name; the broadcast
                // is about this user, hence myUserHandle.
                changed(intent.data?.schemeSpecificPart, Process.myUserHandle())
            }
        }, IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addAction(Intent.ACTION_PACKAGE_CHANGED)
            addAction(Intent.ACTION_PACKAGE_REPLACED)
            addDataScheme("package")
        })
        host.launch {
            // Runs in the host's scope after attach returns; having no stored slot entries is the
            // first-start test.
            if (host.appListEvent.slotEntries().isEmpty()) {
                FirstStartTask(host, LoadingViewModel(host.saveStore))
            } else {
                host.appManager.startSync()
            }
        }
    }

    private fun changed(packageName: String?, user: UserHandle) {
        // The sync starts for every event, before listeners hear of it, whether or not a package
        // came with it.
        host.appManager.startSync()
        val ids = ArrayList<AppId>()
        if (packageName != null) {
            // Only that package's activities in that user are listed; listeners get an empty list
            // when no package was named or it has none.
            for (info in launcherApps.getActivityList(packageName, user)) {
                ids.add(AppId(host.userProfiles, info))
            }
        }
        for (listener in listeners) listener.refreshShortcuts(ids)
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    /**
     * The launcher activities of [user], or of every profile when null. The current user's are
     * also checked against the package manager: an uninstalled or disabled package or activity is
     * left out (LauncherApps does the same on a device; the check keeps both views in step).
     */
    fun queryActivities(user: UserHandle?): List<LauncherActivityInfo> {
        // A null user widens the query to every profile in host.userProfiles; a null list from
        // LauncherApps counts as empty.
        val users = if (user != null) listOf(user) else host.userProfiles.userHandles
        return users.flatMap { launcherApps.getActivityList(null, it) ?: emptyList() }.filter { isAvailable(it) }
    }

    private fun isAvailable(info: LauncherActivityInfo): Boolean {
        if (info.user != Process.myUserHandle()) return true
        val pm = host.context.packageManager
        return try {
            // MATCH_DISABLED_COMPONENTS still finds a disabled app, so it fails on enabled rather
            // than throwing; the component must also not be explicitly disabled, so DEFAULT and
            // ENABLED pass.
            pm.getApplicationInfo(info.componentName.packageName, PackageManager.MATCH_DISABLED_COMPONENTS).enabled &&
                pm.getComponentEnabledSetting(info.componentName).let {
                    it != PackageManager.COMPONENT_ENABLED_STATE_DISABLED && it != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                }
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Matches on class name among the package's activities in the entry's user; null when none is
     * left or it fails isAvailable, which update treats as a skip.
     */
    fun getInfo(entry: AppEntry): LauncherActivityInfo? =
        launcherApps.getActivityList(entry.packageName(), entry.user)?.firstOrNull { it.componentName.className == entry.className() && isAvailable(it) }

    /** Starts the app's main activity from [bounds]; another profile's through LauncherApps. */
    fun attachApp(entry: AppEntry, bounds: Rect, options: Bundle) {
        val component = ComponentName(entry.packageName(), entry.className())
        // Own-user apps get an explicit MAIN/LAUNCHER intent with NEW_TASK, needed because the
        // host context need not be an Activity; other profiles go through LauncherApps, which
        // takes the user handle.
        if (entry.user == Process.myUserHandle()) {
            host.context.startActivity(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    .also { it.sourceBounds = bounds },
                options
            )
        } else {
            launcherApps.startMainActivity(component, entry.user, bounds, options)
        }
    }

    /** Opens the system's details screen of the app. */
    fun detachApp(entry: AppEntry, bounds: Rect, options: Bundle) {
        if (entry.user == Process.myUserHandle()) {
            host.context.startActivity(
                Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.fromParts("package", entry.packageName(), null))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).also { it.sourceBounds = bounds },
                options
            )
        } else {
            launcherApps.startAppDetailsActivity(ComponentName(entry.packageName(), entry.className()), entry.user, bounds, options)
        }
    }

    fun setPending(pending: Boolean) {
        pendingFlag = pending
    }

    /**
     * Applies one kind of change found by CheckAppsChangedTask to the App table and the item store.
     * ADD (re)builds each app's row from its activity; REMOVE_DISABLE keeps the row, marked 0x100
     * (package still there, launcher activity gone) or 0x200 (package gone), with the time it was
     * last seen in last_updated_date; REMOVE_HIDE and REMOVE_DELETE drop the row. Database work runs
     * on a background thread; the store is updated and its listeners told on this one.
     */
    suspend fun update(ids: ArrayList<AppId>, action: Action) {
        // Local copy of host: it fails fast before attach and is what the IO block captures.
        val host = host
        val tracker = ChangeTracker(host.saveStore)
        val added = withContext(Dispatchers.IO) {
            val dao = database.appDao()
            val builder = AppRecordBuilder(host)
            val result = ArrayList<AppRecord>()
            for (id in ids) {
                val old = dao.findByKeys(id.packageName, id.className, id.userSerial)
                when (action) {
                    Action.ADD -> {
                        // An id whose serial maps to no profile, or whose activity is gone or
                        // unavailable, is skipped without touching the table.
                        val user = host.userProfiles.getUserForSerial(id.userSerial) ?: continue
                        val info = getInfo(AppEntry(id.packageName, id.className, user)) ?: continue
                        // An existing row keeps its id; a new one takes getLastId() plus one, or 1
                        // on an empty table, so a last id of 17 gives 18.
                        val rowId = old?.id ?: ((dao.getLastId() ?: 0) + 1)
                        val record = builder.build(info, rowId, true) ?: continue
                        // doFrozen was true, so suspended apps get rows too; usage, rank and the
                        // first-added date survive the rebuild while label, icon and flags come
                        // fresh from build.
                        if (old != null) {
                            record.usage = old.usage
                            record.rank = old.rank
                            record.addedToDbDate = old.addedToDbDate
                        }
                        dao.innerSave(listOf(record))
                        result.add(record)
                    }
                    Action.REMOVE_DISABLE -> {
                        if (old == null) continue
                        val installed = try {
                            // Any exception counts as not installed, giving 0x200.
                            host.context.packageManager.getApplicationInfo(id.packageName, PackageManager.MATCH_DISABLED_COMPONENTS); true
                        } catch (e: Exception) {
                            false
                        }
                        // ORed in, so earlier flag bits remain; the row is written back whole.
                        old.flags = old.flags or (if (installed) 0x100 else 0x200)
                        old.lastUpdatedDate = System.currentTimeMillis()
                        dao.insert(old)
                    }
                    Action.REMOVE_HIDE, Action.REMOVE_DELETE -> {
                        if (old == null) continue
                        dao.deleteByIds(listOf(old.id))
                    }
                }
                // Every removal kind that found a row drops its store entry, keyed by row id and
                // 0; ADD results go through the loop below instead.
                if (old != null && action != Action.ADD) tracker.remove(FeedItemKey(old.id, 0))
            }
            result
        }
        for (record in added) {
            val slot = host.saveStore.getSlot(record.id)
            // A record whose id already has a slot gets an AddChange for that slot; one without
            // becomes a new ItemOp.
            if (slot != null) {
                tracker.addChange(ChangeTracker.AddChange(slot, record), true)
            } else {
                tracker.addItem(ItemOp(host, AppSummary(record)))
            }
        }
        // flush runs once, after both the removals queued in the IO block and the additions above.
        tracker.flush()
    }
}
