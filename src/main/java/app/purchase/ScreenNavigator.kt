/*
 * Keeps the launcher's current screen and swaps it among screens that share one item adapter,
 * passing row-change notices on to that adapter. setup must run first: it builds the root and
 * all-apps screens and registers for save-store changes, which then reset the adapter. Every
 * screen change goes through navigateTo. Unless the call is forced, navigateTo refuses while force
 * mode is on or when the target has the same type as the current screen; otherwise updateScreen
 * closes the old screen, swaps it in and opens the new one. A pending return to root is held as a
 * flag on the host's home controller until home is resumed.
 */
package app.purchase

import dralalio.launcher.notification.NotificationItem
import dralalio.launcher.savesystem.SaveListener
import dralalio.launcher.util.CallbackRegistry
import dralalio.launcher.util.ComponentName2
import dralalio.launcher.util.hideKeyboard
import dralalio.launcher.core.AppComponent

class ScreenNavigator(private val host: AppComponent) : SaveListener {
    private val adapter = ItemAdapter(host)

    private var screen: Screen = InitialScreen(host)

    private var rootScreen: HomeController? = null
    private var fallbackScreen: AllAppsScreen? = null

    // When set, only forced navigation changes the screen
    private var forceNavigation = false
    private val touchHelper: androidx.recyclerview.widget.ItemTouchHelper.Callback = ItemDragCallback(0, 0, adapter)
    private val listeners = CallbackRegistry<NavigationListener>()
    /**
     * True only while updateScreen is swapping screens, so that a nested swap can be caught.
     */
    private var inTransition = false

    fun onEmpty() {
    }

    /**
     * Any save-store change rebinds every row, whatever the three lists hold, even when they are
     * empty.
     */
    override fun onChanged(added: List<ItemInfo>, removed: List<ItemInfo>, modified: List<ItemInfo>) {
        resetAdapter()
        // The all-apps rows, and the scrollbar's sections with them, follow the stored apps.
        fallbackScreen?.refreshItems()
    }

    fun getScreen(): Screen {
        return screen
    }

    fun getScreenState(): ScreenType {
        return getScreen().getType()
    }

    fun getAdapter(): ItemAdapter {
        return adapter
    }

    fun refreshRange(from: Int, to: Int) {
        getAdapter().notifyItemChanged(from)
        getAdapter().notifyItemMoved(from, to)
    }

    /**
     * Each app row whose info equals the given item's is refreshed and rebound with payload 1, so
     * more than one row can update.
     */
    fun notifyMatchingItems(item: AppItem) {
        val packageName = item.getInfo()

        getAdapter().getItems().forEachIndexed { index, any ->
            if (any is AppItem) {
                if (any.getInfo() == packageName) {
                    any.refresh()

                    getAdapter().notifyItemChanged(index, 1)
                }
            }
        }
    }

    fun dispatchInfoClick() {
        // Rows are walked in order; only the first row of either info type is acted on, and
        // nothing happens if there is none.
        loop@for (item in adapter.getItems()) {
            when (item) {
                is InfoHSIInterface -> {
                    item.getHandler().onClick(host, null, item, null)
                    break@loop
                }
                is InfoCard -> {
                    item.open(null)
                    break@loop
                }
            }
        }
    }

    fun refreshRangeNow(from: Int, to: Int) {
        getAdapter().notifyItemRangeChanged(from, to)
    }

    fun moveItem(from: Int, to: Int) {
        getAdapter().notifyItemMoved(from, to)
    }

    private fun updateScreen(screen: Screen) {
        // Throws if a swap is already under way, for example when the old screen's onClose or the
        // new screen's attachList navigates again.
        require(!inTransition) { "Updated screen during screen transition" }

        inTransition = true

        getScreen().onClose()

        if (getScreen().isListScreen()) {
            getScreen().detachList()
        }

        this.screen = screen
        hideKeyboard(host.rootView)
        host.searchBar().show(screen)

        if (screen.isListScreen()) {
            screen.attachList()
        }

        // Cleared before onOpen, so the newly opened screen may navigate by itself.
        inTransition = false

        getScreen().onOpen()
    }

    fun setHeaders(names: List<ComponentName2>) {
        (rootScreen ?: throw NullPointerException()).setHeaders(names)

        (fallbackScreen ?: throw NullPointerException()).setHeaders(names)
    }

    fun startScreen() {
        screen.start()
    }

    fun isScreenEnabled(): Boolean {
        return screen.isEnabled()
    }

    fun areScreensEqual(other: Screen): Boolean {
        val currentScreen = getScreen()

        return currentScreen == other
    }

    fun tickItems(mills: Long) {
        // Each notification row's timer advances by mills; only rows whose tick returns true are
        // rebound, with payload 3.
        for ((index, item) in adapter.getItems().withIndex()) {
            if (item is NotificationItem) {
                if (item.getTimer().tick(mills)) {
                    getAdapter().notifyItemChanged(index, 3)
                }
            }
        }
    }

    fun navigateToRoot(): Boolean {
        // Forced, so it works in force mode and also closes and reopens the root screen when root
        // is already current.
        return navigateTo(rootScreen ?: throw  NullPointerException(), true)
    }

    fun isInTransition() = inTransition

    fun canNavigateToBlank() = navigateTo(BlankScreen(host, null))

    fun canNavigateToFallback() = navigateTo(fallbackScreen ?: throw NullPointerException())

    fun canNavigateRoot() = navigateTo(rootScreen ?: throw NullPointerException())

    fun canRestoreRoot() = navigateTo(RootChildScreen(host, rootScreen ?: throw NullPointerException()))

    fun getRootScreen() = rootScreen ?: throw NullPointerException()

    fun getFallbackScreen() = fallbackScreen ?: throw NullPointerException()

    fun isDraggable(item: ListItem): Boolean {
        return if (item is DraggableItem) item.isDraggable()
               else false
    }

    fun canGoBack() = navigateTo(BackScreen(host))

    fun getListeners() = listeners

    fun setForceNavigation(value: Boolean) {
        this.forceNavigation = value
    }

    fun canMoveItem(src: Int, dst: Int): Boolean {
        // A move to the same index is refused; the draggable check is made on the row at the
        // destination, and then the current screen decides.
        if (src == dst) return false

        val item = adapter.getItems()[dst]

        if (!host.backHandler.isDraggable(item)) return false

        return getScreen().onItemMoved(src, dst)
    }

    fun getTouchHelper() = touchHelper

    fun setup() {
        // Must run before setHeaders, the root and fallback navigations or their getters, which
        // throw NullPointerException while these fields are null.
        rootScreen = HomeController(host, adapter)
        fallbackScreen = AllAppsScreen(host, rootScreen ?: throw NullPointerException())

        host.saveStore.addListener(this)
    }

    fun notifyItemChanged(index: Int) {
        getAdapter().notifyItemChanged(index)
    }

    fun updateItems(items: List<ListItem>, disableAnimations: Boolean) {
        getAdapter().setItems(items, disableAnimations)
    }

    fun stopScreen() {
        screen.stop()
    }

    fun resetAdapter() {
        getAdapter().notifyDataSetChanged()
    }

    fun notifyAllChanged() {
        // The row count comes from the current screen's list, not from the adapter.
        getAdapter().notifyItemRangeChanged(0, screen.getItems().size)
    }

    fun navigateTo(other: Screen, force: Boolean = false): Boolean {
        // Example: with force false and a current screen of type T, a move to another screen of
        // type T returns false and nothing changes; force true always swaps.
        if (!force) {
            if (forceNavigation) return false
            if (getScreen().getType() == other.getType()) return false
        }

        updateScreen(other)

        return true
    }

    fun onBackPressed(): Boolean {
        return getScreen().onBackPressed()
    }

    /** Rebuilds the current screen's rows (after a setting or an integration changed). */
    fun refreshScreen() = getScreen().refresh()

    /**
     * A return to the root screen. While home is resumed it applies at once; otherwise it waits
     * (hasPendingBack): a return to home within 3 s drops it (EventBus.clearPending), a later
     * one applies it as home resumes (applyPendingBack).
     */
    fun refresh() {
        host.homeController.pendingBack = true
        // If the host view is null or its context is not a LifecycleOwner, the flag just stays set
        // until applyPendingBack is called.
        val home = host.rootView?.context as? androidx.lifecycle.LifecycleOwner
        if (home?.lifecycle?.currentState == androidx.lifecycle.Lifecycle.State.RESUMED) applyPendingBack()
    }

    fun hasPendingBack() = host.homeController.pendingBack

    /** Home resumed: a return still pending goes to the root screen. */
    fun applyPendingBack() {
        if (!hasPendingBack()) return
        // Cleared before navigating, so a second call finds nothing pending and does nothing.
        host.homeController.pendingBack = false
        navigateToRoot()
    }

    fun push(screen: Screen) = navigateTo(screen)

    fun homeScreen() = getRootScreen()

    /** A drag ended; the screen already took each move. */
    fun finishMove() {}
}

/** The adapter's rows, as the navigator reads them. */
private fun ItemAdapter.getItems(): List<ListItem> = itemList
