/*
 * Builds the launcher's app list on first start and reports progress while doing so. The
 * constructor prepares the icon cache and launches a coroutine that runs fetchAppList on the IO
 * dispatcher. It waits for the startup signal and only then passes the entities and icon cache to
 * the view model. fetchAppList converts each queried activity into a record and clears stored feed
 * profiles, shortcuts, widgets and usage. It then replaces the app table, posts a list event and
 * refreshes the store, returning its entities.
 */
package app.purchase

import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.AppListEvent
import dralalio.launcher.savesystem.AppQuery
import dralalio.launcher.savesystem.AppRecordBuilder
import dralalio.launcher.util.AppIconCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the app list on the first start and reports the loading progress.
 */
class FirstStartTask(
    private val launcher: AppComponent,
    private val viewModel: LoadingViewModel
) {
    private val appLoader = AppIconCache(launcher)

    private val progress = viewModel.loadingProgress()

    init {
        AppIconCache.prepare(launcher)

        launcher.launch {
            val apps = withContext(Dispatchers.IO) {
                fetchAppList()
            }

            // The loaded list is shown only after startupSignal completes, even if loading
            // finished earlier.
            launcher.startupSignal().await()
            viewModel.showApps(apps, appLoader)
        }
    }

    private fun fetchAppList(): List<BaseEntity> {
        val db = launcher.database
        val appTable = db.appDao()

        val components = launcher.saveSystem.queryActivities(null)
        val result = ArrayList<AppRecord>(components.size)
        val total = components.size
        val appBuilder = AppRecordBuilder(launcher)
        // Position advances only for apps that were actually added
        var position = 1
        components.forEachIndexed { i, it ->
            try {
                appBuilder
                    .build(
                        info = it,
                        position = position,
                        doFrozen = true
                    )
                    ?.also { d ->
                        result.add(d)
                        position++
                    }
            } catch (e: Exception) {
                ErrorLog.report(e)
            }
            // Progress advances for every component, including ones that were skipped or threw;
            // with 4 components it reads 0.5 after the second. An empty list never reaches this
            // division.
            progress.postValue((i + 1).toFloat() / total)
        }

        // Each cleanup sits in its own try, so a failing delete does not stop the later ones.
        try {
            db.feedProfileDao().deleteAll()
        } catch (e: Exception) {
            ErrorLog.report(e)
        }
        try {
            db.shortcutDao().deleteAll()
        } catch (e: Exception) {
            ErrorLog.report(e)
        }
        try {
            db.widgetDao().deleteAll()
        } catch (e: Exception) {
            ErrorLog.report(e)
        }
        try {
            // These share one try: if a delete throws, the new records are not inserted.
            db.usageDao().deleteAll()
            appTable.deleteAll()
            appTable.insertAll(result)
        } catch (e: Exception) {
            ErrorLog.report(e)
        }

        launcher.saveStore
            .post(
                AppListEvent(
                    launcher.database
                )
            )
        launcher.saveStore.refresh()

        return launcher.saveStore.entities()
    }
}
