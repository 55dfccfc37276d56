/*
 * Reconciles the stored app rows with the activities installed now and sends the differences to
 * the AppQuery store. Building the class starts the work: computeChanges runs on the IO
 * dispatcher, sorts keys into four sets and computes a pending flag. Back on the launcher's
 * coroutine the pending flag is set first, then each non-empty set is applied in a fixed order:
 * remove, disable, add, hide.
 */
package app.purchase

import android.content.pm.LauncherActivityInfo
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.savesystem.AppQuery
import dralalio.launcher.util.AppIconCache
import dralalio.launcher.util.AppId
import dralalio.launcher.util.AppInfoUtils
import dralalio.launcher.util.AppKey
import dralalio.launcher.util.IndexUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CheckAppsChangedTask(
    private val launcher: LauncherHost,
    val saveStore: AppQuery
) {
    companion object {
        /**
         * Keeps the collection's iteration order; an empty collection gives an empty list.
         */
        fun toIdList(collection: Collection<AppKey>) = ArrayList<AppId>().also {
            collection.forEach { n -> it.add(n.appId) }
        }
    }

    init {
        // The work starts as soon as the object is constructed, so there is no separate start
        // call.
        launcher.launch {
            val changes = withContext(Dispatchers.IO) { computeChanges() }
            saveStore.setPending(changes.hasPending)

            if (changes.remove.isNotEmpty()) {
                saveStore.update(toIdList(changes.remove), AppQuery.Action.REMOVE_DELETE)
            }

            if (changes.disable.isNotEmpty()) {
                saveStore.update(toIdList(changes.disable), AppQuery.Action.REMOVE_DISABLE)
            }

            if (changes.insertReplace.isNotEmpty()) {
                saveStore.update(toIdList(changes.insertReplace), AppQuery.Action.ADD)
            }

            if (changes.hide.isNotEmpty()) {
                saveStore.update(toIdList(changes.hide), AppQuery.Action.REMOVE_HIDE)
            }
        }
    }

    private fun computeChanges(): CheckResult {
        val context = launcher.context
        val packageManager = context.packageManager
        val safeMode = IndexUtils.isSafeMode(context)
        val cacheVersion = AppIconCache.getCacheVersion(launcher)

        val records = launcher.database.appDao().getAll().filterNotNull()
        val userProfiles = launcher.userProfiles
        val quietState = userProfiles.newQuietModeState()
        val activities = saveStore.queryActivities(null)
        val infoMap = HashMap<AppKey, LauncherActivityInfo>(activities.size)

        /*
        created or replace or (system-app flag change)
         */
        val insertReplace = HashSet<AppKey>()

        /*
        full uninstall
         */
        val remove = HashSet<AppKey>()

        val disable = HashSet<AppKey>()

        val hide = HashSet<AppKey>()

        val timeNow = System.currentTimeMillis()
        // These are cutoff timestamps, not durations: 259200000 ms is 72 hours and 1209600000 ms
        // is 14 days.
        val threeDays = timeNow - 259200000
        val fourteenDays = timeNow - 1209600000

        // New apps are added to insert list
        activities.forEach {
            // Every installed activity starts as a candidate for insertion, and an unchanged
            // stored row takes its key out later. Duplicate keys collapse in the set, and the last
            // activity wins in the map.
            val key = AppKey(userProfiles, it)
            insertReplace.add(key)
            infoMap[key] = it
        }

        var hasPending = false
        records.forEach { appItem ->
            val appKey = AppKey(appItem.packageName, appItem.componentName, appItem.userSerial)
            val activityInfo = infoMap[appKey]
            // A row with no installed activity goes to at most one set. Flag 0x2 outside safe mode
            // only raises the pending flag. A 0x100 or 0x200 row waits for its cutoff, and any
            // other row is disabled at once.
            if (activityInfo == null) {
                /*
                Only inspect stored apps not installed.
                 */
                when {
                    (appItem.flags and 0x2) == 0x2 && !safeMode -> hasPending = true
                    (appItem.flags and 0x100) == 0x100 -> {
                        // For example, a lastSeen four days ago is below the cutoff, so the row is
                        // hidden; one day ago leaves it untouched this run.
                        if (threeDays > appItem.lastSeen) hide.add(appKey)
                    }
                    (appItem.flags and 0x200) == 0x200 -> {
                        if (fourteenDays > appItem.lastSeen) remove.add(appKey)
                    }
                    else -> disable.add(appKey)
                }
            } else {
                /*
                Unchanged it needs to have the same version code, time stamp and quiet mode flag.
                 */
                if (appItem.lastVersionCode == IndexUtils.getVersionCode(packageManager, appItem.packageName) &&
                    // A row marked gone (0x100/0x200) whose activity is back is added again.
                    (appItem.flags and 0x300) == 0 &&
                    cacheVersion <= appItem.lastUpdate &&
                    quietState.isQuiet(activityInfo.user) == ((appItem.flags and 0x400) == 0x400) &&
                    AppInfoUtils.isSystemApp(activityInfo.applicationInfo) == ((appItem.flags and 0x80) == 0x80)
                ) {
                    // The key stays in insertReplace if any of the five checks differs.
                    insertReplace.remove(appKey)
                }
            }
        }

        return CheckResult(insertReplace, remove, disable, hide, hasPending)
    }

    /**
     * The four sets are disjoint: installed keys can be only in insertReplace, and missing keys
     * are placed in at most one of the other three.
     */
    class CheckResult(
        val insertReplace: HashSet<AppKey>,
        val remove: HashSet<AppKey>,
        val disable: HashSet<AppKey>,
        val hide: HashSet<AppKey>,
        val hasPending: Boolean
    )
}
