/*
 * Builds a screen that lists app-widget providers as one row per package, sorted with
 * LabelComparator below a toolbar-height spacer. Callers open it through show(), which refuses in
 * safe mode. The constructor registers the screen with the widget controller through addListener,
 * and onDestroy calls unregisterPreview. The async update does the scanning and grouping on
 * Dispatchers.Default, then applies the items and scrollbar count after the withContext block
 * returns.
 */
package app.purchase

import android.appwidget.AppWidgetProviderInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.imported.WidgetProviderTracker
import dralalio.launcher.scrollbar.ScrollbarList
import dralalio.launcher.util.MiscUtils
import dralalio.launcher.util.supportsReconfigure
import dralalio.launcher.widget.WidgetController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PrimaryWidgetPreview private constructor(
    component: AppComponent
) : Screen(component, ScreenType.WIDGET_PREVIEW_PRIMARY), WidgetProviderTracker.Listener {
    private val title: CharSequence
    private val normalizer: TextNormalizer
    private val controller: WidgetController = component.widget()

    val minHeight =
        component.context().resources.getDimensionPixelSize(R.dimen.widget_preview_primary_min_height)
    val maxHeight =
        component.context().resources.getDimensionPixelSize(R.dimen.widget_preview_primary_max_height)
    private val packageManager: PackageManager = component.context().packageManager

    /**
     * The title is resolved once here, so later changes to the controller's title resource do not
     * reach an existing screen.
     */
    init {
        title = component.context().getText(component.widget().titleRes())
        normalizer = TextNormalizer(component)
        component.widget().addListener(this)
    }

    companion object {
        fun show(component: AppComponent): Boolean {
            val context = component.context()
            // In safe mode no screen is pushed, and returning false lets the caller see that
            // nothing opened.
            return if (context.packageManager.isSafeMode) {
                Toast.makeText(
                    context,
                    R.string.safemode_widget_error,
                    Toast.LENGTH_SHORT
                ).show()
                false
            } else {
                component.backHandler.navigateTo(PrimaryWidgetPreview(component))
                true
            }
        }
    }

    fun getNormalizer(): TextNormalizer {
        return normalizer
    }

    override fun getTitle(): CharSequence {
        return title
    }

    override fun refresh() {
        updateHsiListAndScrollbar()
    }

    /**
     * Settings are opened through the event bus, and returning true reports the request as
     * handled.
     */
    override fun openSettings(): Boolean {
        appComponent().eventBus.postEvent(HomeEvent.LAUNCH_SETTINGS)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        appComponent().widget().unregisterPreview(this)
    }

    override suspend fun updateHSIListAndScrollbarAsync()  {
        // Provider queries and package lookups all run on the default dispatcher.
        val value = withContext(Dispatchers.Default) {
            val appWidgetProviders = controller.providers
            val groups = HashMap<String, MutableList<AppWidgetProviderInfo>>()
            val hsiList = ArrayList<WidgetItem>()
            val isHuawei = MiscUtils.isHuaweiDevice()

            for (provider in appWidgetProviders) {
                // Providers that support reconfigure are skipped entirely, so they never get a
                // row.
                if (supportsReconfigure(provider)) {
                    continue
                }

                // A package whose info cannot be found gives null, and null == false is false, so
                // the disabled check keeps it here.
                if (isHuawei) {
                    val packageName = provider.provider.packageName

                    // Huawei's own packages and blocked packages are left out
                    if (packageName.contains("huawei", ignoreCase = true)
                        || MiscUtils.findApplicationInfo(packageManager, packageName)?.enabled == false
                    ) {
                        continue
                    }
                }

                // Grouping by package name means three providers from one package form one group
                // of three and produce a single row.
                val widgetKey = provider.provider.packageName
                val group = groups[widgetKey] ?: ArrayList<AppWidgetProviderInfo>().also {
                    groups[widgetKey] = it
                }
                group.add(provider)
            }

            // HashMap iteration order is unspecified, so row order comes only from the later sort.
            // Packages with no ApplicationInfo are dropped, and the !! holds because each key
            // comes from the map.
            for (packageName in groups.keys) {
                val app = MiscUtils.findApplicationInfo(packageManager, packageName)
                if (app != null) {
                    hsiList.add(
                        WidgetItem(appComponent(), this@PrimaryWidgetPreview, app, groups[packageName]!!)
                    )
                }
            }

            val scrollbarController = ScrollbarList(appComponent(), hsiList.size + 1)
            // The spacer is added before any widget row, so it always sits first, at the toolbar's
            // height.
            scrollbarController.add(SpacerItem(appComponent(), appComponent().panelLayout.computeToolbarHeight()))

            // sortedWith returns a sorted copy, and the rows are added in widget-key order.
            for (item in hsiList.sortedWith(LabelComparator())) {
                scrollbarController.add(item)
            }

            scrollbarController
        }

        // Only the spacer: no widget was found.
        if (value.items.size == 1) {
            ErrorLog.logMissing("widget providers")
        }

        // setItems still runs when only the spacer exists, so an empty scan shows the spacer
        // alone.
        setItems(value.items)
        updateScrollbar(value.count)
    }

    fun getPackageManager(): PackageManager {
        return packageManager
    }

    // Rebuilds the rows and the scrollbar.
    private fun updateHsiListAndScrollbar() = refreshItems()
}

// The names this file reaches the component, the widget host and the helpers by.
private fun AppComponent.context() = context
private fun AppComponent.widget() = widget
private fun Screen.appComponent() = appComponent
private fun WidgetController.titleRes() = titleRes
/**
 * This matches only a manufacturer equal to "huawei", ignoring case, and not one that merely
 * contains it.
 */
private fun MiscUtils.isHuaweiDevice() = Build.MANUFACTURER.equals("huawei", ignoreCase = true)
/**
 * A missing package gives null instead of an exception, and both callers treat that null as
 * "skip".
 */
private fun MiscUtils.findApplicationInfo(packageManager: PackageManager, packageName: String): ApplicationInfo? = try {
    packageManager.getApplicationInfo(packageName, 0)
} catch (e: PackageManager.NameNotFoundException) {
    null
}
