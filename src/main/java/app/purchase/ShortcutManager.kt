/*
 * Keeps a local table of shortcut rows in step with the system shortcut store, the Sesame bridge
 * and the launcher's saved items. At construction the manager subscribes to home ticks, activity
 * results and store events, then checks once whether the table needs a first load. A load wipes
 * the type 0 rows and refills them from every user profile under a mutex, and only a load that
 * finishes sets the persisted flag that later checks read. Pinning and unpinning go through the
 * database and a ChangeTracker, or through the system store, depending on the record. The lookup
 * methods merge system, Sesame, database and feed items in a fixed order, and request code 5402
 * links startCreateShortcut with onActivityResultListener.
 */
package app.purchase

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.Rect
import android.os.Bundle
import android.os.Process
import android.os.UserHandle
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.savesystem.AppQuery
import dralalio.launcher.savesystem.ItemRecords
import dralalio.launcher.savesystem.sql.DataBase
import dralalio.launcher.savesystem.sql.FeedItemKey
import dralalio.launcher.sesame.SesameActionItem
import dralalio.launcher.sesame.SesameIntegration
import dralalio.launcher.util.AppEntry
import dralalio.launcher.util.AppId
import dralalio.launcher.util.ComponentName2
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.IndexUtils
import dralalio.launcher.util.MiscUtils
import dralalio.launcher.util.SwitchCaseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction
import android.content.ComponentName
import dralalio.launcher.sesame.SesameShortcutItem

/**
 * Keeps the launcher's shortcut records in step with the system shortcut store and the Sesame
 * bridge. It registers for home ticks, activity results and store changes at construction, so one
 * instance should exist per AppComponent.
 */
class ShortcutManager(private val App: AppComponent,
                      private val shortcutStore: AppQuery,
                      private val sesameBridge: SesameIntegration) : EventBus.TickListener, EventBus.ActivityEventListener, AppQuery.Listener {

    /**
     * Guards the check in ensureShortcutsInitialized for this instance. It becomes true before the
     * asynchronous reload finishes, so whether that reload worked is recorded only by the
     * persisted flag. Only resetInitialized sets it back to false.
     */
    private var initialized = false
    private var prefs: SharedPreferences = App.Prefs
    /** One table reload at a time, so two reloads cannot both insert the same shortcuts. */
    private val reloadLock = Mutex()

    /**
     * The manager subscribes before the first check. Ticks then retry the check while the store is
     * not ready, activity results reach onActivityResultListener, and store events reach
     * refreshShortcuts and onReset.
     */
    init {
        App.HomeController.addTickListener(this)
        App.HomeController.addActivityListener(this)
        shortcutStore.addListener(this)
        // The component's first session tick runs before this instance exists.
        ensureShortcutsInitialized()
    }

    /**
     * Shared by pinSesameShortcut and handleAction. The database or system store path is chosen in
     * changePinnedState.
     */
    private fun markPinned(e: CallShortcutInfo) {
        changePinnedState(e, true)
    }

    /**
     * Rebuilds the type 0 rows on a coroutine. Under reloadLock on IO it removes the old rows,
     * queries the system store and inserts the new rows. verified becomes true only when every
     * step gets through. For example, if the delete throws, the block returns early, verified
     * stays false and no flag is written.
     */
    private fun loadAllNSCs() {
        App.launch {
            var verified = false

            reloadLock.withLock {
            withContext(Dispatchers.IO) {
                val shortcutDao = App.DB.ShortcutDao()
                try {
                    // The helper drops null ids, so a query that returns only nulls leaves nothing
                    // to delete.
                    val ids = shortcutDao.getShortcutIds(0)
                    if (ids.isNotEmpty()) {
                        val itemRecordDao = App.DB.ItemRecordDao()
                        // The type 0 rows (system shortcuts) are read again below: their launch
                        // records (keyed with type 2) are cleared before the rows are deleted.
                        val keys = ids.mapTo(ArrayList()) {
                            FeedItemKey(it, 2)
                        }
                        itemRecordDao.clearItems(keys)
                        shortcutDao.deleteShortcutIds(ids)
                    }
                } catch (e: Exception) {
                    MiscUtils.logThrowable(e)
                    // This only leaves the IO block. The lock is still released, and
                    // setInitializedFlag(false) then writes nothing.
                    return@withContext
                }
                // Without N shortcut support, PackageQuery returns an empty list, so the table is
                // emptied and nothing is inserted.
                val list = if (FeatureFlags.nShortcutsSupported) {
                    val list = java.util.ArrayList<LaunchableItemInfo>()
                    // Each profile is queried on its own, for dynamic, manifest and pinned
                    // shortcuts. The results are appended one profile after another.
                    for (handle in App.host.userHandles) list.addAll(shortcutStore.getShortcutsForUser(handle))
                    list
                } else {
                    PackageQuery.getAllApps(App)
                }

                // One normalizer serves every record built in this pass.
                val normalizer = TextNormalizer(App)
                val list2 = list.mapTo(ArrayList()) {
                    ItemRecords.create(App, normalizer, it, false)
                }

                try {
                    // All rows go in through a single insertAll call.
                    shortcutDao.insertShortcuts(list2)
                } catch (e: java.lang.Exception) {
                    // A failed insert returns with verified still false, so the flag stays unset.
                    return@withContext
                }

                verified = true
            }
            }

            // Runs after the lock is released, on the launched coroutine's own context.
            setInitializedFlag(verified)
        }
    }

    /**
     * Does nothing once initialized, or while the store is not ready. ShortcutMigration is defined
     * below as loadAllNSCs, so with N support both branches start a reload. Without N support, a
     * reload starts only while the legacy flag is false.
     */
    private fun ensureShortcutsInitialized() {
        if (!initialized && shortcutStore.isReady) {
            if (FeatureFlags.nShortcutsSupported) {
                if (prefs.getBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)) {
                    ShortcutMigration(App, this, shortcutStore)
                } else {
                    loadAllNSCs()
                }
            } else if (!prefs.getBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", false)) {
                loadAllNSCs()
            }

            // Set synchronously even though the reload runs later. When the store is not ready
            // this line is skipped, and the next onTick repeats the check.
            initialized = true
        }
    }

    /**
     * Only success writes anything. A false status leaves the stored value as it was. The key is
     * chosen by the same feature flag that ensureShortcutsInitialized reads.
     */
    private fun setInitializedFlag(status: Boolean) {
        if (status) {
            val key = if (FeatureFlags.nShortcutsSupported) {
                "dralalio.launcher.key.N_SHORTCUTS_INITIALIZED"
            } else {
                "dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED"
            }

            val editor = prefs.edit()
            editor.putBoolean(key, true)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply()
        }
    }

    /**
     * Records with a non-zero action mode, or any record when N shortcuts are unsupported, live
     * only in the local DB. Pinning marks the row pinned and adds it to the tracker. Unpinning
     * clears its launch records and drops the row. Other records are pinned or unpinned through
     * the system store.
     */
    private fun changePinnedState(shortcut: CallShortcutInfo, value: Boolean) {
        App.launch {
            // actionMode and type both read record.type. So on devices with N support, only type 0
            // records go to the system store, and every other type stays in the database.
            if (shortcut.actionMode != 0 || !FeatureFlags.nShortcutsSupported) {
                // The tracker is filled on IO and returned from withContext, so flush runs back on
                // the launched coroutine's context.
                val tracker = withContext(Dispatchers.IO) {
                    val wa = ChangeTracker(App)
                    val shortcutDao = App.DB.ShortcutDao()

                    try {
                        if (value) {
                            // If no row matches the key, nothing is saved and the tracker stays
                            // empty.
                            val hf = shortcutDao.getRecordByKey(shortcut.itemKey.id)
                            if (hf != null) {
                                ItemRecords.save(hf, value)
                                shortcutDao.update(hf)
                                wa.addItem(shortcut)
                            }
                        } else {
                            val f1 = shortcut.itemKey
                            val base: DataBase = App.DB
                            // The usage rows are cleared by the same id and type before the
                            // shortcut row is deleted.
                            base.usageDao().clearItem(f1.id, f1.type)
                            shortcutDao.deleteShortcutById(f1.id)
                            wa.remove(f1)
                        }
                    } catch (e: Exception) {
                        // An exception is logged and the tracker is still flushed with whatever it
                        // holds. For example, if update throws, addItem never runs and flush has
                        // nothing to send.
                        ErrorLog.logError(e)
                    }

                    wa
                }

                tracker.flush()
            } else {
                withContext(Dispatchers.IO) {
                    val appId = shortcut.component
                    // setShortcutPinned ignores the shortcutId argument. setSystemPinned reads the
                    // id from the record itself.
                    shortcutStore.setShortcutPinned(appId, shortcut.shortcutId, value)
                }
            }
        }
    }

    /**
     * For type 0 records whose 0x20 flag bit is clear, on devices with N support, the error
     * depends on whether this app is the default launcher. If it is, a toast shows the shortcut's
     * title from the system store. Every other case falls through to the generic error. For
     * example, flags 0x21 masked with 0x20 gives 32, so the generic error is shown.
     */
    fun showShortcutError(e: CallShortcutInfo) {
        val context = App.context
        if (e.type == 0 && (e.flags and 0x20) != 32) {
            if (FeatureFlags.nShortcutsSupported) {
                if (!IndexUtils.isDefaultLauncher(context)) {
                    Toast.makeText(context, context.getString(R.string.error_shortcut_not_default), Toast.LENGTH_LONG).show()
                    return
                }

                val component = e.component
                val shortcutId = e.shortcutId

                App.launch {
                    val message = withContext(Dispatchers.Default) {
                        val packageName = component.packageName
                        // user holds the record's user serial, which getLaunchable turns back into
                        // a UserHandle.
                        val user = component.user

                        val ae = shortcutStore.getLaunchable(packageName, user, shortcutId)
                        if (ae != null) ae.title else null
                    }

                    // A null or empty title both fall back to the shortcut_not_available string.
                    val text = if (!message.isNullOrEmpty()) message else {
                        context.getString(R.string.shortcut_not_available)
                    }

                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
                }
                // Returns before the toast appears, so the generic error below is not shown as
                // well.
                return
            }
        }

        ErrorLog.showError(context, R.string.error_shortcut_not_available)
    }

    /**
     * Three outcomes are possible. When the bridge returns an item that is not managed, the
     * matching database row is looked up and pinned. When the item is managed, an error is
     * reported. When there is no item, a new pinned row is built from the Sesame shortcut and the
     * chosen action.
     */
    fun pinSesameShortcut(shortcut: SesameShortcut, action: ShortcutAction, etm: AppEntry? = null) {
        val ae: LaunchableItemInfo? = sesameBridge.createShortcutItem(shortcutStore, shortcut)
        if (ae != null) {
            if (!ae.isManaged) {
                App.launch {
                    val info: CallShortcutInfo? = withContext(Dispatchers.IO) {
                        val shortcutDao = App.DB.ShortcutDao()
                        // findRecord matches on package and install time only; the className
                        // passed here is not used in the lookup.
                        val hf = shortcutDao.findRecord(ae.packageName, ae.className, ae.installTime)
                        if (hf != null) CallShortcutInfo(App, hf) else null
                    }
                    if (info != null) markPinned(info)
                }
            } else {
                MiscUtils.reportError(RuntimeException("Shortcut is already pinned"), App.context)
            }
        } else {
            App.launch {
                val wa = withContext(Dispatchers.IO) {
                    val shortcutDao = App.DB.ShortcutDao()
                    val wa = ChangeTracker(App)
                    try {
                        val normalizer = TextNormalizer(App)
                        val hf: ShortcutRecord = ItemRecords.createShortcut(App, normalizer, shortcut, etm, action)
                        val value = true
                        ItemRecords.save(hf, value)
                        shortcutDao.insertShortcut(hf)

                        // The new row's id is read back by package and class name. If it is null,
                        // the catch logs the error and the tracker stays empty.
                        val integer = shortcutDao.getShortcutId(hf.packageName, hf.className)
                        integer ?: throw java.lang.IllegalStateException("id is null")
                        // The id is set before wrapping, so the CallShortcutInfo carries the
                        // stored row's key.
                        hf.id = integer
                        wa.addItem(CallShortcutInfo(App, hf))
                    } catch (e: Exception) {
                        ErrorLog.logError(e)
                    }
                    wa
                }
                wa.flush()
            }
        }
    }

    fun getApp(): AppComponent = App

    fun createIntent(component: ComponentName2): Intent? = sesameBridge.createAppConfigIntent(component)

    fun updateSesameShortcut(shortcut: SesameShortcut) {
        sesameBridge.setShortcut(shortcut)
    }

    /**
     * Runs on the caller's thread, database queries included. The saved items always come first.
     * When Sesame is active they are followed by the Sesame recents and then the pinned rows of
     * recent apps. Otherwise they are followed by the unpinned rows, once the store is ready.
     */
    fun getShortcuts(): List<ItemInfo> {
        val list = shortcutStore.getPinnedShortcuts(null)
        val list1: List<ItemInfo>

        if (sesameBridge.isIntegrationActive) {
            val iterable = sesameBridge.recentShortcuts
            // i is each shortcut's position in the bridge's recent list.
            val collection = iterable.mapIndexed { i, s -> ShortcutPreference(App, s, i) }

            val collection1: List<ItemInfo> = try {
                val shortcutDao = App.DB.ShortcutDao()
                // Every pinned row is loaded and then filtered in memory. For example, recent ids
                // [3, 7] and rows with appId 3, 5 and 7 keep rows 3 and 7 in table order.
                val iterable1 = shortcutDao.getRecordsByIds(App.host.recentAppIds)
                iterable1.map { CallShortcutInfo(App, it) }
            } catch (e: Exception) {
                // A failed query only drops the database part. The other lists are still returned.
                MiscUtils.logThrowable(e)
                emptyList()
            }

            list1 = list + collection + collection1
        } else {
            val collection: List<ItemInfo> = if (!shortcutStore.isReady) {
                emptyList()
            } else try {
                App.DB.ShortcutDao().all.map { CallShortcutInfo(App, it) }
            } catch (e: Exception) {
                MiscUtils.logThrowable(e)
                emptyList()
            }

            list1 = list + collection
        }

        return list1
    }

    /**
     * Clears both persisted flags and the field, then checks again. If the store is ready a reload
     * starts at once; otherwise it starts on a later tick.
     */
    fun resetInitialized() {
        val editor = prefs.edit()
        editor.putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
        editor.putBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", false)
        editor.apply()

        initialized = false
        ensureShortcutsInitialized()
    }

    /**
     * The tick value is not used. After initialization the check returns at its first condition.
     */
    override fun onTick(l: Long) {
        ensureShortcutsInitialized()
    }

    fun unpinShortcut(e: CallShortcutInfo) {
        changePinnedState(e, false)
    }

    /**
     * Returns false for every permission result; none is handled here.
     */
    override fun onPermissionResult(activity: Activity, requestCode: Int, resultCode: String, permissionName: Boolean): Boolean = false

    fun startCreateShortcut(activity: Activity, ug: LauncherItem) {
        // Items of another user are configured through the system's intent sender
        if (FeatureFlags.pinRequestSupported && ug.component.user != App.host.currentUser && ug is LauncherItem.LauncherActivityItem) {
            // A null sender shows the pin error, and the elvis returns from the method.
            val sender: IntentSender = shortcutStore.getIntentSender(ug.shortcutId) ?: return ErrorLog.showPinError(activity)
            try {
                // Uses the same request code 5402 as the intent path, so both come back to
                // onActivityResultListener.
                activity.startIntentSenderForResult(sender, 5402, null, 0, 0, 0)
            } catch (e: IntentSender.SendIntentException) {
                ErrorLog.showPinError(activity)
            }
        } else {
            val intent = Intent(Intent.ACTION_CREATE_SHORTCUT)
                    .setComponent(ug.configComponent.toComponentName())

            try {
                activity.startActivityForResult(intent, 5402)
            } catch (e1: ActivityNotFoundException) {
                ErrorLog.showPinError(activity)
            } catch (e: SecurityException) {
                MiscUtils.reportError(e, activity)
            }
        }
    }

    /**
     * Results with any other request code return false. A 5402 result returns true even when it
     * was cancelled or carried no data. A pin request found in the data is handled here; otherwise
     * the data is treated as a legacy shortcut.
     */
    override fun onActivityResultListener(activity: Activity, requestCode: Int, requestData: Int, intent: Intent?): Boolean {
        if (requestCode != 5402) return false

        if (requestData == Activity.RESULT_OK && intent != null) {
            if (FeatureFlags.pinRequestSupported) {
                val request: LauncherApps.PinItemRequest? = IndexUtils.getPinItemRequest(intent)
                if (request != null) {
                    if (request.requestType == LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT && request.isValid) {
                        // accept returning false means the system did not pin the shortcut, and a
                        // rejection toast is shown.
                        if (!request.accept()) {
                            ErrorLog.showPinRejected(App.context)
                        }
                    } else {
                        // Any pin request that is not a valid shortcut request is reported with
                        // its type and validity.
                        val e = java.lang.IllegalArgumentException("Pin item request invalid. Type: " + request.requestType + ", isValid: " + request.isValid)
                        MiscUtils.reportError(e, App.context)
                    }

                    return true
                }
            }

            // Reached when pin requests are unsupported or the result carries no pin request.
            createAndPinLegacyShortcut(intent)
        }

        return true
    }

    /**
     * Builds a pinned row from a legacy ACTION_CREATE_SHORTCUT result and passes it to a
     * ChangeTracker. The row's id is read back by class name inside the transaction.
     */
    fun createAndPinLegacyShortcut(intent: Intent) {
        App.launch {
            val wa = withContext(Dispatchers.IO) {
                val wa = ChangeTracker(App)
                val parcelableExtra = intent.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)
                if (IndexUtils.isInvalidShortcutIntent(parcelableExtra)) {
                    // The empty tracker is returned, so flush still runs with nothing added.
                    return@withContext wa
                }

                val shortcutDao = App.DB.ShortcutDao()
                try {
                    // The record is built from the whole result intent, not only from its
                    // EXTRA_SHORTCUT_INTENT.
                    val hf = ItemRecords.createFromIntent(App, TextNormalizer(App), intent)
                    val value = true
                    ItemRecords.save(hf, value)
                    // Broadcasts sent together are handled at the same time: one transaction keeps
                    // another handler's insert from coming between this row and its read-back.
                    App.DB.runInTransaction {
                    shortcutDao.insertShortcut(hf)
                    val integer = shortcutDao.getLegacyShortcutId(hf.className)
                    integer ?: throw java.lang.IllegalStateException("id is null")
                    hf.id = integer
                    }
                    wa.addItem(CallShortcutInfo(App, hf))
                } catch (e: Exception) {
                    ErrorLog.logError(e)
                }

                wa
            }
            wa.flush()
        }
    }

    fun requestPinActivity(data: Intent) {
        sesameBridge.launchIntent(data)
    }

    /**
     * runCatching turns any exception from LauncherApps.startShortcut into false.
     */
    fun launchShortcut(packageName: String, id: String, sourceBounds: Rect, startActivityOptions: Bundle, user: UserHandle): Boolean =
            shortcutStore.startShortcut(packageName, id, sourceBounds, startActivityOptions, user)

    /**
     * Picks the list by the item's kind and runs its queries on the caller's thread. Feed items
     * always come first. For example, 2 feed items, 1 stored row and 3 Sesame recents give [feed1,
     * feed2, stored, r0, r1, r2].
     */
    fun getShortcutsFor(q: ItemInfo): List<ItemInfo> {
        // The pinning preference is treated as on when it has never been set.
        val pinningEnabled = prefs.getBoolean("dralalio.launcher.key.PIN_SHORTCUTS", true)
        val list: List<ItemInfo>

        if (q is ItemOp) {
            val etm = q.appEntry
            val serial = App.host.getUserSerial(etm.user)

            val base = App.DB
            // The Sesame branch needs all three: an active integration, pinning enabled and the
            // entry's user being the current user.
            if (sesameBridge.isIntegrationActive && pinningEnabled && App.host.isPinnedUser(etm.user)) {
                val list2: List<ItemInfo> = try {
                    base.ShortcutDao().getStoredRecordsFor(etm.packageName, etm.className, serial).map { CallShortcutInfo(App, it) }
                } catch (e: Exception) {
                    MiscUtils.logThrowable(e)
                    emptyList()
                }

                val iterable = sesameBridge.getRecentComponentShortcuts(etm.component)
                var list1: List<ItemInfo> = iterable.mapIndexed { i, s -> ShortcutPreference(App, s, i) }

                if (list2.isNotEmpty()) {
                    list1 = list2 + list1
                }

                // Without a feed, only the stored rows and Sesame recents are returned.
                val feed = App.FeedStore.getFeed(q) ?: return list1
                list = feed.items + list1
            } else {
                val list1: List<ItemInfo> = try {
                    App.DB.ShortcutDao().getRecordsFor(etm.packageName, etm.className, serial).map { CallShortcutInfo(App, it) }
                } catch (e: Exception) {
                    MiscUtils.logThrowable(e)
                    emptyList()
                }

                // With pinning off, the feed is skipped and only the component's rows are
                // returned.
                if (!pinningEnabled) return list1
                val feed: Feed = App.FeedStore.getFeed(q) ?: return list1
                list = feed.items + list1
            }
        } else if (q is CallShortcutInfo) {
            // With pinning off, a shortcut item has no actions to list.
            if (!pinningEnabled) return emptyList()

            val feed = App.FeedStore.getFeed(q) ?: return emptyList()
            list = feed.items
        } else {
            list = if (q is ShortcutPreference) {
                // Each filtered action of the preference becomes an item of its own.
                q.filteredActions.map { SesameActionItem(App, q.shortcut, it) }
            } else emptyList()
        }

        return list
    }

    fun handleAction(q: ItemInfo) {
        if (q is ShortcutPreference) {
            // first throws if the shortcut has no actions.
            pinSesameShortcut(q.shortcut, q.shortcut.actions.first(), null)
        } else if (q is SesameActionItem) {
            val shortcut = q.shortcut
            val action = q.action
            pinSesameShortcut(shortcut, action, null)
        } else if (q is LauncherItem) {
            App.HomeController.postEvent(HomeEvent.CONFIGURE_SHORTCUT, q)
        } else if (q is CallShortcutInfo) {
            markPinned(q)
        } else throw SwitchCaseException(q.toString())
    }

    override fun onReset() {}

    fun release() {}

    // Names the code above uses for the launcher's parts and the Shortcut table.
    private val AppComponent.Prefs get() = prefs
    private val AppComponent.HomeController get() = eventBus
    private val AppComponent.DB get() = database
    /**
     * Returns this manager, so App.FeedStore.getFeed resolves to the private getFeed below.
     */
    private val AppComponent.FeedStore get() = this@ShortcutManager
    /**
     * Builds a new object on each access, so each of its members reads live values from the system
     * or the bridge.
     */
    private val AppComponent.host get() = object {
        val userHandles: List<UserHandle> get() = launcherApps().profiles
        val recentAppIds: List<Int> get() = sesameBridge.getRecentAppIds()
        val currentUser: UserHandle get() = userProfiles.currentUser
        fun getUserSerial(user: UserHandle) = userProfiles.getSerialNumber(user)
        fun isPinnedUser(user: UserHandle) = userProfiles.isCurrentUser(user)
    }
    /**
     * Called with an AppComponent, this helper builds the tracker over the app's saveStore.
     */
    private fun ChangeTracker(app: AppComponent) = ChangeTracker(app.saveStore)
    /**
     * Both helpers ignore their arguments and start a full loadAllNSCs reload.
     */
    private fun ShortcutMigration(app: AppComponent, manager: ShortcutManager, store: AppQuery) = loadAllNSCs()
    private fun UpdateShortcutTask(app: AppComponent, store: AppQuery, ids: ArrayList<AppId>, all: Boolean) = loadAllNSCs()
    private fun launcherApps() = App.context.getSystemService(LauncherApps::class.java)

    private fun AppQuery.getShortcutsForUser(user: UserHandle): List<LaunchableItemInfo> =
        systemShortcuts(null, null, user).map { SesameShortcutItem(App, this, it) }
    /**
     * The filter is ignored; the saved items' full shortcut list is returned.
     */
    private fun AppQuery.getPinnedShortcuts(filter: Any?): List<ItemInfo> = App.saveStore.getShortcuts()
    private fun AppQuery.getLaunchable(packageName: String?, user: Long, shortcutId: String?): LaunchableItemInfo? =
        systemShortcuts(packageName, shortcutId, App.userProfiles.getUserForSerial(user)).firstOrNull()?.let { SesameShortcutItem(App, this, it) }
    /**
     * The shortcutId argument is not passed on.
     */
    private fun AppQuery.setShortcutPinned(record: RecordRef, shortcutId: String?, value: Boolean) = setSystemPinned(record, value)
    /**
     * Receives the item's activityInfo through the shortcutId extension below.
     */
    private fun AppQuery.getIntentSender(info: LauncherActivityInfo): IntentSender? = launcherApps().getShortcutConfigActivityIntent(info)
    private fun AppQuery.startShortcut(packageName: String, id: String, bounds: Rect, options: Bundle, user: UserHandle) =
        runCatching { launcherApps().startShortcut(packageName, id, bounds, options, user) }.isSuccess

    /** The item's action feed (type 1, keyed by the item's row id), or null while it is empty. */
    private fun getFeed(item: ItemInfo): Feed? {
        // The feed is stored under the item's row id with type 1.
        val keys = App.database.feedProfileDao().getFeedItemKeys(item.getRow().id, 1)
        return if (keys.isEmpty()) null else FeedData(App.feedManager, App, item.getRow().id, 1, App.saveStore.toItems(keys))
    }

    /** The user's system shortcuts (dynamic, manifest and pinned), of one package and id if given. */
    private fun systemShortcuts(packageName: String?, shortcutId: String?, user: UserHandle?): List<ShortcutInfo> {
        val query = LauncherApps.ShortcutQuery().setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or
            LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST or LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED)
        // Without a package or id, the query covers every package and every shortcut.
        if (packageName != null) query.setPackage(packageName)
        if (shortcutId != null) query.setShortcutIds(listOf(shortcutId))
        // Only the default launcher may read shortcuts; otherwise there are none.
        return try {
            // A null result becomes an empty list. A null user means the process's own user.
            launcherApps().getShortcuts(query, user ?: Process.myUserHandle()).orEmpty()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /** Pins or unpins a system shortcut; the system keeps each package's whole pinned list. */
    private fun setSystemPinned(record: RecordRef, pinned: Boolean) {
        // A record with no package, no shortcut id or no known user is skipped without a message.
        val packageName = record.packageName ?: return
        val shortcutId = record.shortcutId ?: return
        val user = App.userProfiles.getUserForSerial(record.user) ?: return
        // pinShortcuts replaces the package's whole pinned set, so the current ids are read first.
        // For example, with {a, b} pinned, pinning c sends a, b and c, and unpinning b sends only
        // a.
        val ids = systemShortcuts(packageName, null, user).filter { it.isPinned }.mapTo(HashSet()) { it.id }
        if (pinned) ids.add(shortcutId) else ids.remove(shortcutId)
        // The ids come from a HashSet, so their order is not fixed.
        launcherApps().pinShortcuts(packageName, ids.toList(), user)
    }

    override fun refreshShortcuts(apps: ArrayList<AppId>) {
        // The app list is ignored. Each refresh starts a full reload, serialized by reloadLock.
        UpdateShortcutTask(App, shortcutStore, apps, false)
    }
}

// Names the code above uses for rows, items and the Shortcut table's queries.
private typealias ShortcutRecord = RecordRef
private typealias Feed = FeedData
private object PackageQuery {
    /** Below API 25, which this build (minimum SDK 26) never runs on. */
    fun getAllApps(app: AppComponent): List<LaunchableItemInfo> = emptyList()
}
/**
 * actionMode and type read the same record field.
 */
private val CallShortcutInfo.actionMode get() = record.type
private val CallShortcutInfo.type get() = record.type
private val CallShortcutInfo.flags get() = record.flags
/**
 * The row supplies both the id and the type that are used as keys.
 */
private val CallShortcutInfo.itemKey get() = getRow()
private val CallShortcutInfo.component get() = record
private val CallShortcutInfo.shortcutId get() = record.shortcutId
private val LauncherItem.component get() = appEntry
private val LauncherItem.configComponent get() = preferences
private val LauncherItem.LauncherActivityItem.shortcutId get() = activityInfo
private val AppEntry.packageName get() = packageName()
private val AppEntry.className get() = className()
private val AppEntry.component get() = ComponentName(packageName(), className())
private val SesameIntegration.isIntegrationActive get() = isIntegrationActive()
private val SesameIntegration.recentShortcuts get() = getRecentShortcuts()
private fun DataBase.ShortcutDao() = shortcutDao()
private fun DataBase.ItemRecordDao() = usageDao()
private fun ShortcutDao.getShortcutIds(type: Int) = getIdsByType(type).filterNotNull()
private fun ShortcutDao.deleteShortcutIds(ids: List<Int>) = deleteByIdList(ids)
private fun ShortcutDao.insertShortcuts(records: List<RecordRef>) = insertAll(records)
private fun ShortcutDao.insertShortcut(record: RecordRef) = insert(record)
private fun ShortcutDao.getRecordByKey(id: Int) = findById(id)
private fun ShortcutDao.deleteShortcutById(id: Int) = deleteById(id)
/**
 * The shortcutId argument is not used. No match by package and time gives null.
 */
private fun ShortcutDao.findRecord(packageName: String, shortcutId: String, time: Long) =
    findIdByPackageAndTime(packageName, time)?.let { findById(it) }
private fun ShortcutDao.getShortcutId(packageName: String?, className: String?) = findIdByComponent(packageName, className)
private fun ShortcutDao.getLegacyShortcutId(className: String?) = findIdByClassName(className)
/**
 * Every pinned row is loaded, then kept if its appId is in the list.
 */
private fun ShortcutDao.getRecordsByIds(appIds: List<Int>) = getPinnedShortcuts().filter { it.appId in appIds }
/**
 * all covers only the unpinned rows.
 */
private val ShortcutDao.all get() = getUnpinnedShortcuts()
private fun ShortcutDao.getStoredRecordsFor(packageName: String, className: String, user: Long) =
    getShortcutsOfTypeForComponent(packageName, className, user)
private fun ShortcutDao.getRecordsFor(packageName: String, className: String, user: Long) =
    getShortcutsForComponent(packageName, className, user)
