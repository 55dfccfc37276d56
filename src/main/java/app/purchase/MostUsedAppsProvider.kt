/*
 * Supplies the items for the most-used home widget and decides which of them get an ImageItem. The
 * list holds every item in the "all" feed minus pinned ones. It is rebuilt at construction, on app
 * reloads, on some change codes and on each most-used cache notification, after which the
 * controller's home infos are refreshed. An item is shown only if it is not hidden and either
 * falls within the first 8 minus the pinned count places or has a primary order above a
 * preference-derived threshold.
 */
package app.purchase

import android.content.SharedPreferences
import dralalio.launcher.core.AppComponent

class MostUsedAppsProvider(
        component: AppComponent,
        controller: HomeController
) : HsiProvider(component, controller),
        SharedPreferences.OnSharedPreferenceChangeListener {

    private val hiddenApps = component.feeds().hidden()
    private val pinnedApps = component.feeds().pinned()
    private val mostUsed = ArrayList<ItemInfo>()

    /**
     * 7% of the stored count. With no stored value, Int.MAX_VALUE gives about 150 million, far
     * above the 0xfffe cap the loader passes to setPrimaryOrder.
     */
    var highUsageThreshold = loadThreshold()
        private set

    private fun loadThreshold(): Int {
        return (component().sharedPreferences
                        .getInt("dralalio.launcher.key.HIGH_USAGE_COUNT_v2", Int.MAX_VALUE) * 0.07f).toInt()
    }

    /**
     * Runs after the fields above are initialized, since Kotlin initializes properties and init
     * blocks in declaration order, and reloadMostUsed needs them.
     */
    init {
        reloadMostUsed()
        component.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        // The usage manager reloads the most used apps every two hours; the home rows follow.
        UsageManager(component)
        component.mostUsedCache().addListener {
            reloadMostUsed()
            controller.refreshHomeInfos(mostUsed)
        }
    }


    private fun reloadMostUsed() {
        mostUsed.clear()
        mostUsed.addAll(component().feeds().all().items)
        //  remove pinned applications
        mostUsed.removeAll(pinnedApps.items)
    }

    /**
     * With 3 pinned items, indexes 0–4 pass. Index 5 passes only if its primary order exceeds the
     * threshold. Index -1, meaning not in the list, never passes.
     */
    private fun shouldShowItem(item: ItemInfo, i: Int): Boolean {
        return i >= 0 && (!hiddenApps.containsItem(item))
                && (i < 8 - pinnedApps.items.size || item.getPrimaryOrder() > highUsageThreshold)
    }

    /**
     * The item's position in mostUsed becomes the ImageItem index; null means the item is not
     * shown.
     */
    override fun createItem(item: ItemInfo): ImageItem? {
        val i = mostUsed.indexOf(item)
        return if (shouldShowItem(item, i)) ImageItem(component(), 0, WidgetType.MOST_USED, i, item) else null
    }


    fun onAppsChanged(i: Int) {
        // Only change codes 6 and 4 trigger a reload; other values are ignored.
        if (i == 6 || i == 4) reloadMostUsed()
    }

    override fun onAppsReloaded(list: List<ItemInfo>?) {
        reloadMostUsed()
    }

    override fun onSharedPreferenceChanged(
            sharedPreferences: SharedPreferences?,
            key: String?
    ) {
        if (key == "dralalio.launcher.key.HIGH_USAGE_COUNT_v2") {
            highUsageThreshold = loadThreshold()
        }
    }


    /**
     * Returns the live list, so callers see it cleared and refilled on each reload.
     */
    override fun getItems(): List<ItemInfo> {
        return mostUsed
    }

    companion object {
    }
}
