/*
 * Defines the screens of the launcher's single list and their lifecycle. onOpen calls onShow,
 * onResume and start, and start launches a row build unless shouldSkipLoad is true; onClose pauses
 * and cancels that build. A build ends in setItems, which reaches the navigator only while
 * attachList has marked the screen attached. The blank screens show no rows, and two of them pass
 * control to another screen as soon as they open.
 */
package app.purchase

import android.content.Context
import android.content.res.Resources
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.ComponentName2
import dralalio.launcher.util.LauncherPanelLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The kinds of screen; ScreenNavigator never replaces a screen by one of the same kind. */
enum class ScreenType {
    INITIAL, BLANK, BACK, ROOT_CHILD, HOME, ALL, SEARCH, WIDGET_PREVIEW_PRIMARY, WIDGET_PREVIEW_SECONDARY,
    SHORTCUT_PREVIEW, CUSTOM_ICON, CUSTOM_ICON_SEARCH, CONTEXTUAL_APP_SELECTION, FAVORITES, HIDDEN_APPS, MEDIA_EDIT,
}

/**
 * A page of the launcher's one list: it builds its rows in updateHSIListAndScrollbarAsync and hands
 * them to the navigator's adapter while it is the current screen.
 */
abstract class Screen(
    component: AppComponent,
    private val type: ScreenType,
    val layers: Array<Int> = arrayOf(),
    val parent: Screen? = null,
) {
    /**
     * JvmName renames the property getters so they do not clash on the JVM with the explicit
     * getAppComponent, getContext and getItems functions below.
     */
    @get:JvmName("appComponentProperty")
    val appComponent: AppComponent = component
    @get:JvmName("contextProperty")
    val context: Context = component.context
    val resources: Resources get() = context.resources
    /** The navigator that shows this screen's rows. */
    val adapter: ScreenNavigator get() = appComponent.backHandler
    @get:JvmName("itemsProperty")
    var items: MutableList<ListItem> = ArrayList()
        private set
    private var attached = false
    /**
     * The build in flight, if any; a new build cancels it, and so does stop.
     */
    private var updateJob: Job? = null
    private var scrollbarSection: Any? = null

    fun getAppComponent(): AppComponent = appComponent
    fun getAppContext(): AppComponent = appComponent
    fun getContext(): Context = context
    fun getItems(): MutableList<ListItem> = items
    fun getType(): ScreenType = type

    /**
     * By default a screen is a plain list screen: no title, header, search or widgets, and enabled
     * and tracked.
     */
    open fun getTitle(): CharSequence? = null
    open fun getHeaderItem(): ListItem? = null
    open fun getSearchBar(): SearchBar? = null
    open val isSearchEnabled: Boolean = false
    open fun getQueryText(): CharSequence = ""
    open fun isEnabled(): Boolean = true
    open fun isListScreen(): Boolean = true
    open fun isHsiTrackingEnabled(): Boolean = true
    open fun supportsWidgets(): Boolean = false
    open fun shouldSkipLoad(): Boolean = false

    /** Builds the rows; subclasses end with setItems. */
    open suspend fun updateHSIListAndScrollbarAsync() {}

    /** Starts a fresh build of the rows, dropping one still running. */
    fun refreshItems() {
        // Cancelling first keeps at most one build running; cancellation is cooperative, so the
        // old build stops only at its next suspension point.
        updateJob?.cancel()
        // Runs in the AppComponent's coroutine scope, not in a scope owned by this screen.
        updateJob = appComponent.launch { updateHSIListAndScrollbarAsync() }
    }

    open fun start() {
        if (!shouldSkipLoad()) refreshItems()
    }

    open fun stop() {
        updateJob?.cancel()
    }

    open fun refresh() = refreshItems()
    open fun onReload() = refreshItems()
    fun onResultsChanged() = refreshItems()
    /**
     * Goes through onReload, so overriding onReload also changes this.
     */
    fun notifySelectionChanged() = onReload()
    fun onQueryChanged() = refreshItems()

    open fun onOpen() {
        onShow()
        onResume()
        start()
    }

    open fun onClose() {
        onPause()
        stop()
    }

    open fun onShow() {}
    open fun onPause() {}
    open fun onResume() {}
    open fun onDetach() {}
    open fun onDestroy() {}
    open fun onLayoutChanged(layout: LauncherPanelLayout) {}

    /** The current screen's rows go to the adapter. */
    open fun attachList() {
        attached = true
        adapter.updateItems(items, true)
    }

    open fun detachList() {
        attached = false
    }

    /**
     * Stores a copy, so later changes to the caller's list do not reach the screen; while the
     * screen is detached, the rows wait for attachList.
     */
    fun setItems(list: List<ListItem>) {
        items = ArrayList(list)
        if (attached) adapter.updateItems(items, false)
    }

    fun setScrollbarSection(section: Any?) {
        scrollbarSection = section
    }

    fun getScrollbarSection(): Any? = scrollbarSection
    open fun updateScrollbar(count: Int) {}

    /** The components whose rows show a section header. */
    open fun setHeaders(names: List<ComponentName2>) {}

    /** Returns true when the screen took the move of a row from one index to another. */
    open fun onItemMoved(from: Int, to: Int): Boolean = false

    /** Back leaves this screen for its parent, or for the root; on the root it is not handled. */
    open fun onBackPressed(): Boolean =
        this !== adapter.getRootScreen() && adapter.navigateTo(parent ?: adapter.getRootScreen(), true)

    open fun openSettings(): Boolean = false
    open fun openLaunchSettings(): Boolean = false
}

/** A screen that shows nothing, used before the home screen starts and as a placeholder. */
open class BlankScreen(component: AppComponent, parent: Screen?, type: ScreenType = ScreenType.BLANK) :
    Screen(component, type, arrayOf(), parent) {
    override fun isListScreen() = false
}

class InitialScreen(component: AppComponent) : BlankScreen(component, null, ScreenType.INITIAL)

/** Going back: once open it hands over to the root screen. */
class BackScreen(component: AppComponent) : BlankScreen(component, null, ScreenType.BACK) {
    /**
     * Does not call super, so no onShow, onResume or load happens; control moves to the root at
     * once.
     */
    override fun onOpen() {
        adapter.navigateToRoot()
    }
}

/** Restores the root: once open it hands over to its parent, the root screen. */
class RootChildScreen(component: AppComponent, root: Screen) : BlankScreen(component, root, ScreenType.ROOT_CHILD) {
    override fun onOpen() {
        // parent is always the root passed to the constructor, so the return never triggers.
        adapter.navigateTo(parent ?: return, true)
    }
}

/** A screen entered from the home screen; back returns there. */
abstract class BaseTransition(
    appComponent: AppComponent,
    type: ScreenType,
    layers: Array<Int>,
    val homeController: HomeController,
) : Screen(appComponent, type, layers, homeController)

typealias AllAppsScreen = FallbackTransition

/** Told when the navigator changes screens. */
fun interface NavigationListener {
    /**
     * A fun interface, so Kotlin callers may pass a lambda.
     */
    fun onNavigated(screen: Screen)
}

/** The search row at the top of a list screen. */
class SearchBar(val context: Context, val iconRes: Int)
