/*
 * Builds and shows the all-apps list. A spacer sized to the panel's cell height comes first, then
 * every app not in the hidden feed, then navigation entries at the end. The list is built on a
 * background dispatcher and then applied to the screen and the fast scrollbar together. The
 * current spacer is shared between layout changes and rebuilds, and a saved preference decides
 * whether a search bar is offered.
 */
package app.purchase

import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ScrollbarList
import dralalio.launcher.scrollbar.ScrollbarMode
import dralalio.launcher.scrollbar.ScrollbarSection
import dralalio.launcher.util.LauncherPanelLayout
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FallbackTransition(
    appComponent: AppComponent,
    homeController: HomeController
) : BaseTransition(
    appComponent = appComponent,
    type = ScreenType.ALL,
    layers = arrayOf(9),
    homeController = homeController
) {

    /**
     * Kept atomic because onLayoutChanged replaces it while a rebuild on Dispatchers.Default may
     * be reading it. A rebuild adds it as the first item after the favorites section.
     */
    private val currentSection = AtomicReference<ListItem>(
        SpacerItem(
            appComponent,
            appComponent.panelLayout.cellHeight
        )
    )
    private var useToolbar =
        appComponent.sharedPreferences.getBoolean("key_toolbar", false)
    /**
     * A search bar exists only while the toolbar is off; toggleToolbar keeps the same rule.
     */
    private var searchBar: SearchBar? =
        if (!useToolbar) SearchBar(context, R.drawable.ic_outline_search_24dp) else null

    init {
        refreshItems()
    }

    override fun isHsiTrackingEnabled(): Boolean = false

    override fun getSearchBar(): SearchBar? = searchBar

    override fun onLayoutChanged(panelLayout: LauncherPanelLayout) {
        val spacer = SpacerItem(appComponent, panelLayout.cellHeight)
        currentSection.set(spacer)

        if (items.isNotEmpty()) { // or else crashes
            items[0] = spacer
            // The spacer is still swapped into items, so a later bind uses the new height, but no
            // change notice is sent while the adapter holds another screen.
            if (!adapter.areScreensEqual(this@FallbackTransition)) return
            adapter.notifyItemChanged(0)
        }
    }

    override fun onShow() {
        super.onShow()
        // The list's fast scrollbar shows while all apps are open (navigating from here would leave at once).
        appComponent.scrollbar.setVisible(true)
    }

    override fun onPause() {
        super.onPause()
        appComponent.scrollbar.setVisible(false)
    }

    override suspend fun updateHSIListAndScrollbarAsync() {
        // Only the list building runs on Dispatchers.Default; setItems and the scrollbar calls run
        // on the caller's context after withContext returns.
        val (hsiItems, section) = withContext(Dispatchers.Default) {
            // The user's hidden apps are left out (search finds them as hidden matches).
            val apps = appComponent.saveStore.getAll().filterNot { appComponent.feeds().hidden().containsItem(it) }

            val scrollbarController = ScrollbarList(appComponent, apps.size)

            scrollbarController.addSection(
                ScrollbarSection(
                    context.getDrawable(R.drawable.ic_round_star_border_24px),
                    "",
                    ScrollbarMode.FAVORITES
                )
            )
            scrollbarController.add(currentSection.get())
            apps.forEach { item ->
                var t: ListItem = LauncherScrollPanel(appComponent, 0, item)
                if (item is ItemOp) {
                    t = appComponent.notifications.wrapItem(t)
                }
                scrollbarController.add(t)
            }

            // The upgrade entry is added only for non-pro users and comes before settings, so
            // settings stays the last item.
            if (!appComponent.purchaseModel.state.isPro) {
                scrollbarController.add(
                    Navigation(appComponent, Navigation.Destination.PRO_UPGRADE)
                )
            }
            scrollbarController.add(
                Navigation(
                    appComponent,
                    Navigation.Destination.SETTINGS
                )
            )

            scrollbarController
        }

        setItems(hsiItems)
        setScrollbarSection(section)
        appComponent.scrollbar.setSectionWithActions(getScrollbarSection())
    }

    /**
     * The flag is flipped first, so both the new search bar and the saved value follow the new
     * state before refreshItems rebuilds the list.
     */
    fun toggleToolbar() {
        useToolbar = !useToolbar
        setSearchBar(if (!useToolbar) SearchBar(context, R.drawable.ic_outline_search_24dp) else null)

        appComponent.sharedPreferences.edit {
            putBoolean("key_toolbar", useToolbar)
        }
        refreshItems()
    }

    fun setSearchBar(searchBar: SearchBar?) {
        this.searchBar = searchBar
    }

    override fun supportsWidgets(): Boolean = true
    /**
     * Returns true whatever canRestoreRoot does, so a back press is always consumed here.
     */
    override fun onBackPressed(): Boolean {
        appComponent.backHandler.canRestoreRoot()
        return true
    }
}
