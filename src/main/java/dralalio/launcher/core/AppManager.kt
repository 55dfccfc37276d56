/*
 * Keeps per-package install flags on registered listeners in step with save-system changes, and
 * passes app attach and detach events through to the AppQuery. Constructing it subscribes it to
 * host.saveStore, so onSaveChanged fires from then on. A change to an entry with itemId 0 whose
 * package matches a listener starts a coroutine on host. That coroutine rechecks the app table on
 * the IO dispatcher before it flips the listener's flag.
 */
package dralalio.launcher.core

import app.purchase.appDao
import android.graphics.Rect
import android.os.Bundle
import android.text.format.DateUtils

import app.purchase.ItemInfo
import app.purchase.itemId
import app.purchase.CheckAppsChangedTask

import dralalio.launcher.savesystem.AppQuery
import dralalio.launcher.savesystem.SaveListener
import dralalio.launcher.util.AppEntry

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppManager(
    val host: AppComponent,
    private val saveSystem: AppQuery
) : SaveListener {
    /**
     * Listeners are only ever added here. Each one gets an existence check when it is added.
     */
    private val appListeners = ArrayList<AppStatusListener>()

    init {
        host.saveStore.addListener(this)
    }

    /**
     * The cutoff is the current time minus three days in milliseconds, so a call at 10:00 covers
     * entries from 10:00 three days earlier onward.
     */
    fun getRecentLaunchIds(): List<Int> {
        return host.database.appDao()
            .recentLaunchIds(System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS, 5)
    }

    override fun onSaveChanged(
        added: List<ItemInfo>,
        modified: List<ItemInfo>,
        removed: List<ItemInfo>
    ) {
        // Only listeners not yet marked installed are checked here. The flag changes only if the
        // database confirms the package exists, so a save entry alone does not mark an app
        // installed.
        for (entity in added + modified) {
            if (entity.itemId != 0) continue
            for (appListener in appListeners) {
                if (entity.preferences.packageName == appListener.packageName && !appListener.installed) {
                    host.launch {
                        if (checkIfAppExists(appListener.packageName))
                            appListener.markInstalled()
                    }
                }
            }
        }
        // This mirrors the loop above: an installed listener is cleared only once the package is
        // no longer found.
        for (entity in removed) {
            if (entity.itemId != 0) continue
            for (appListener in appListeners) {
                if (entity.preferences.packageName == appListener.packageName && appListener.installed) {
                    host.launch {
                        if (!checkIfAppExists(appListener.packageName))
                            appListener.markUninstalled()
                    }
                }
            }
        }
    }

    private suspend fun checkIfAppExists(packageName: String): Boolean {
        // The DAO lookup runs on the IO dispatcher, and the mark call afterwards resumes in the
        // host coroutine's context.
        return withContext(Dispatchers.IO) {
            host.database.appDao().exists(packageName)
        }
    }

    fun addAppInstalledListener(listener: AppStatusListener) {
        appListeners.add(listener)

        // This sets the starting state, since onSaveChanged only reacts to later changes.
        host.launch {
            if (checkIfAppExists(listener.packageName))
                listener.markInstalled()
        }
    }

    fun startSync() {
        CheckAppsChangedTask(host, saveSystem)
    }

    fun onAppAttached(entry: AppEntry, relative: Rect, integrity: android.os.Bundle) = saveSystem.attachApp(entry, relative, integrity)

    fun onAppDetached(entry: AppEntry, relative: Rect, integrity: android.os.Bundle) = saveSystem.detachApp(entry, relative, integrity)

    companion object {}

    /**
     * installed changes only through markInstalled and markUninstalled. An override that skips the
     * super call leaves the flag unchanged.
     */
    open class AppStatusListener(val packageName: String) {
        var installed = false
            private set

        open fun markInstalled() {
            installed = true
        }

        open fun markUninstalled() {
            installed = false
        }
    }
}
