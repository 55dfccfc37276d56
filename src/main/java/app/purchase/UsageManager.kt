/*
 * Keeps a most-used-apps cache fresh by reloading it on every item change and on ticks once two
 * hours have passed. Each reload runs the loader on the IO dispatcher inside a coroutine launched
 * from the host. It then stores the result's level in preferences and updates and notifies the
 * cache.
 */
package app.purchase

import dralalio.launcher.core.AppComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UsageManager(private val host: AppComponent) :
    UsageTracker(arrayOf(9)), EventBus.TickListener {
    private var lastUpdateTime: Long = 0

    init {
        host.eventBus.addTickListener(this)
        host.saveStore.addListener(this)
    }

    fun updateMostUsedApps() {
        // The time is stamped before the load starts, so ticks during a slow load don't start
        // another.
        lastUpdateTime = System.currentTimeMillis()
        host.launch {
            val loader = MostUsedAppsLoader(host)
            val result =
                withContext(Dispatchers.IO) { loader.loadMostUsed() }
            val editor = host.preferences.edit()
            //save the level
            editor.putInt("dralalio.launcher.key.HIGH_USAGE_COUNT_v2", result.level)
            editor.apply()
            host.mostUsedCache().apps = result.apps
            host.mostUsedCache().notifyChanged()
        }
    }

    override fun onTick(now: Long) {
        // The interval is 2 * 60 * 60 * 1000 ms, which is two hours. Because lastUpdateTime starts
        // at 0, the first tick reloads.
        if (now - lastUpdateTime >= 2 * 60 * 60 * 1000) {
            updateMostUsedApps()
        }
    }

    override fun onItemChanged(position: Int, item: LauncherItem?) {
        super.onItemChanged(position, item)
        updateMostUsedApps()
    }

    /**
     * Left empty, so bulk list changes don't trigger a reload.
     */
    override fun onItemListsChanged(
        firstList: List<LauncherItem>,
        secondList: List<LauncherItem>,
        thirdList: List<LauncherItem>
    ) {
    }

    override fun onReset() {
        // Nothing
    }

    companion object
}
