/*
 * Builds a list screen of create-shortcut activities grouped under the apps that own them. The
 * update runs on a background dispatcher and buckets the activities from getShortcuts into
 * AppEntry objects keyed by component name, dropping any whose package cannot be resolved. It then
 * sorts the entries by package name and flattens each one into a header followed by its kept
 * shortcuts, placed after a top spacer. The resulting ScrollbarList supplies both the items and
 * the scrollbar sections.
 */
package app.purchase

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.os.Process
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ScrollbarList
import dralalio.launcher.util.ComponentName2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.HashMap

internal class ShortcutPreviewScreen(
    appComponent: AppComponent
) : Screen(appComponent, ScreenType.SHORTCUT_PREVIEW) {

    private val title = getContext().getText(R.string.pref_add_shortcut)
    private val normalizer = TextNormalizer(appComponent)
    private val packageManager = appComponent.getApplicationContext().packageManager

    override fun getTitle() = title
    fun getNormalizer() = normalizer
    fun getPackageManager() = packageManager
    /**
     * Posts the launch-settings destination's event if it has one, and returns true to report the
     * action as handled even when nothing was posted.
     */
    override fun openLaunchSettings(): Boolean {
        getAppComponent().getNavigator()
            .open(Destination.LAUNCH_SETTINGS)
        return true

    }

    override suspend fun updateHSIListAndScrollbarAsync() {
        // The whole list is built on Dispatchers.Default; only the two setters below run back on
        // the caller's context, after the list is complete.
        val entries = withContext(Dispatchers.Default) {

            // Group the shortcuts by their app; apps that are no longer installed are skipped
            val appEntries = HashMap<ComponentName2, AppEntry>()
            getAppComponent().getShortcutRepository().getShortcuts().forEach {
                val packageName = it.getComponentName()
                // An entry is created and cached only for the first shortcut with a given
                // component name, and later shortcuts reuse it.
                val appEntry = appEntries[packageName] ?: run {
                    try {
                        val applicationInfo = getPackageManager()
                            .getApplicationInfo(packageName.getPackage(),
                                PackageManager.GET_META_DATA)
                        AppEntry(packageName,applicationInfo).also { appEntry ->
                            appEntries[packageName] = appEntry
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        // Nothing is cached on failure, so each later shortcut with the same name
                        // repeats the lookup and is dropped as well.
                        null
                    }
                }
                appEntry?.addShortcut(it)
            }

            val scrollbar = ScrollbarList(getAppComponent(), 30)
            // The spacer's height is the computed toolbar height, so the first header starts below
            // the toolbar.
            scrollbar.addItem(SpacerItem(getAppComponent(),
                getAppComponent().
                getUiConfig().getTopPadding()
                ))

            appEntries.values
                .sortedWith(AppEntryComparator())
                .forEach {
                    it.buildItems().forEach(scrollbar::addItem)
                }

            scrollbar
        }

        setItems(entries.getItems())
        setScrollbarSection(entries.getSections())


    }

    inner class AppEntry(
        componentName: ComponentName2,
        private val applicationInfo: ApplicationInfo
    ) {
        /**
         * The header is created once per entry, and its package name and icon are reused for
         * sorting and for every shortcut row.
         */
        private val header = ShortcutPreviewHeaderHSI(
            getAppComponent(),getPackageManager(), applicationInfo,getNormalizer())
        private val packageName = header.getAppPackageName()

        private val shortcuts = ArrayList<LauncherItem>(8)
        fun getPackageName(): String {
            return packageName
        }

        fun buildItems(): List<ListItem> {
            // The capacity is one header plus the kept shortcuts, for example 9 for an app with
            // eight.
            return ArrayList<ListItem>(shortcuts.size + 1).apply {
                add(header)
                shortcuts.forEach {
                    add(ShortcutItem(getAppComponent(),
                        it,header.getAppIcon()))
                }
            }
        }

        // Only the first eight shortcuts of an app are kept
        fun addShortcut(shortcut: LauncherItem) {
            // A ninth or later call is ignored without error.
            if (shortcuts.size < 8) {
                shortcuts.add(shortcut)
            }
        }
    }

    // Names the code above uses for the component's parts and the apps' create-shortcut activities.
    private fun AppComponent.getApplicationContext() = context
    private fun AppComponent.getNavigator() = eventBus
    private fun EventBus.open(destination: Destination) {
        destination.event?.let { postEvent(it) }
    }
    private fun AppComponent.getShortcutRepository() = this@ShortcutPreviewScreen
    private fun AppComponent.getUiConfig() = panelLayout

    /**
     * The apps' create-shortcut activities: this user's from the package manager, other profiles'
     * from LauncherApps.
     */
    private fun getShortcuts(): List<LauncherItem> {
        // Activities that answer ACTION_CREATE_SHORTCUT get indices 0 to n-1 in query order.
        val own = getPackageManager().queryIntentActivities(Intent(Intent.ACTION_CREATE_SHORTCUT), 0)
            .mapIndexed { i, info -> LauncherItem.ActivityItem(getAppComponent(), info.activityInfo, getPackageManager(), i) }
        val launcherApps = getContext().getSystemService(LauncherApps::class.java)
        // The current user is filtered out, so its activities, already found above, are not added
        // twice. Indices continue from own.size, so with three own items the first item from
        // another profile gets index 3.
        val others = launcherApps.profiles.filter { it != Process.myUserHandle() }
            .flatMap { launcherApps.getShortcutConfigActivityList(null, it) }
            .mapIndexed { i, info -> LauncherItem.LauncherActivityItem(getAppComponent(), info, own.size + i) }
        return own + others
    }

    companion object

}

private fun ItemInfo.getComponentName() = getRepository()
private fun ComponentName2.getPackage() = packageName
private fun dralalio.launcher.util.LauncherPanelLayout.getTopPadding() = computeToolbarHeight()

