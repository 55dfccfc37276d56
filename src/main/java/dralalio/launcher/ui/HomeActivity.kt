/*
 * Builds the home activity and wires it to the launcher's shared objects. onCreate inflates the
 * layout and hands the list, the scrollbar views and the header to a HomeGridController. It also
 * publishes the list as launcher.rootView and forwards insets and height changes to the panel
 * layout; onDestroy undoes the grid and rootView. The search field drives the navigator's
 * SearchScreen. Lifecycle, home-key, result and permission callbacks go to launcher.dialogs, and
 * keyHandled is cleared on each home intent.
 */
package dralalio.launcher.ui

import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import app.purchase.HomeGridController
import app.purchase.ScreenType
import app.purchase.SearchHintItem
import app.purchase.SearchScreen
import app.purchase.searchBar
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.dialog.BaseDialog
import dralalio.launcher.dialog.NavigationItem
import dralalio.launcher.dialog.NavigationSection
import dralalio.launcher.util.SearchHighlightType

/**
 * The home screen (MAIN/HOME): one list whose rows come from the ScreenNavigator's adapter; the
 * navigator's current screen (home, all apps, search, ...) decides the rows.
 */
class HomeActivity : LauncherBaseActivity() {
    private lateinit var root: ViewGroup
    lateinit var recyclerView: RecyclerView
        private set
    private lateinit var homeGrid: HomeGridController
    private var keyHandled = false

    val searchController = SearchController()

    override val section: NavigationSection get() = NavigationSection.HOME
    override val contentView: ViewGroup get() = root

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        // Set after super.onCreate and before setContentView, so the inflated layout uses the home
        // theme.
        setTheme(launcher.wallpaperColors.homeTheme)
        // Edge to edge: window insets reach the home root's views (the sheets slide in once they have them).
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_home)
        root = findViewById(R.id.home_root)
        recyclerView = findViewById(R.id.home_list)
        homeGrid = HomeGridController(launcher, recyclerView, findViewById(R.id.scrollbar_track), findViewById(R.id.scrollbar_handle), findViewById(R.id.home_header))
        app.purchase.HomeGestures.attach(recyclerView)
        // Published for other launcher code; onDestroy clears it only while it still points at
        // this list.
        launcher.rootView = recyclerView
        setUpSearchField(findViewById(R.id.search_field))
        root.setOnApplyWindowInsetsListener { _, insets ->
            launcher.panelLayout.updateWindowInsets(insets)
            // Returned unconsumed, so the root's children still receive the insets.
            insets
        }
        // Only a change in the root's height is forwarded. A move keeps bottom minus top equal and
        // is ignored.
        root.addOnLayoutChangeListener { v, _, top, _, bottom, _, oldTop, _, oldBottom ->
            if (bottom - top != oldBottom - oldTop) launcher.panelLayout.updateHeight(v.height)
        }
        launcher.eventBus.observeHomeActivity(this)
        // Started through a Tasker/Locale edit alias (manifest): the profile edit request.
        if (intent.component?.className.orEmpty().startsWith("dralalio.launcher.tasker.")) launcher.events.handleTaskerEditIntent(this)
    }

    override fun onDestroy() {
        // A newer HomeActivity may already have replaced rootView; the identity check leaves that
        // activity's list in place.
        if (launcher.rootView === recyclerView) launcher.rootView = null
        homeGrid.release()
        super.onDestroy()
    }

    /**
     * A tap on the field opens the search screen, what is typed becomes its query, and Enter opens
     * the row marked "Press enter to open". Closing the screen clears the field (SearchField).
     */
    private fun setUpSearchField(field: EditText) {
        val navigator = launcher.backHandler
        // Search opens only when the finger lifts, and not again while search is already shown.
        field.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_UP && navigator.getScreenState() != ScreenType.SEARCH) searchController.openSearch()
            // Returning false lets the EditText still handle the touch for focus, cursor and
            // keyboard.
            false
        }
        // Text changes are not passed on during a navigator transition, or when the current screen
        // is not a SearchScreen.
        field.doAfterTextChanged { text ->
            if (!navigator.isInTransition()) (navigator.getScreen() as? SearchScreen)?.setQuery(text.toString())
        }
        field.setOnEditorActionListener { _, _, event ->
            // A hardware Enter reports its down and its up: the row opens on the down only.
            if (event?.action == KeyEvent.ACTION_UP) return@setOnEditorActionListener true
            // The soft keyboard's action arrives with a null event, so it reaches this point too.
            // The target is the first search hint of the open-hotkey type.
            val row = navigator.getAdapter().itemList
                .firstOrNull { it is SearchHintItem && it.hintType == SearchHighlightType.SE_HI_OPEN_HOTKEY } as? SearchHintItem
            row?.info?.open(launcher, field)
            // The action counts as consumed only when a row was opened; otherwise the field's
            // default handling runs.
            row != null
        }
        // Shows the search bar for whichever screen the navigator is on when the activity is
        // created.
        launcher.searchBar().show(navigator.getScreen())
    }

    override fun onResume() {
        super.onResume()
        launcher.dialogs.onHomeShown(this)
        // Runs on every resume, after the dialogs hear that home is shown.
        launcher.startupSignal().complete(Unit)
    }

    /** After onResume: a return to the root screen still pending applies (ScreenNavigator.refresh). */
    override fun onPostResume() {
        super.onPostResume()
        launcher.backHandler.applyPendingBack()
    }

    /** Hidden once stopped: a pause alone (a dialog over home) keeps the screen shown. */
    override fun onStop() {
        super.onStop()
        launcher.dialogs.onHomeHidden()
        launcher.dialogs.onStop()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Android calls this when the user leaves by choice, such as pressing home. It is not
        // called when an incoming call covers the activity.
        launcher.dialogs.onBackground()
    }

    /** The home key while home is in front arrives as a new HOME intent. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (Intent.ACTION_MAIN == intent.action && intent.hasCategory(Intent.CATEGORY_HOME)) {
            // Every home intent clears the handled-key flag before the dialogs react to it.
            keyHandled = false
            // True only when the window has focus and the intent lacks the
            // FLAG_ACTIVITY_BROUGHT_TO_FRONT bit; the mask comparison tests just that bit.
            val alreadyOnHome = hasWindowFocus() &&
                intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
            launcher.dialogs.onHomeKeyPressed(this, alreadyOnHome)
        }
    }

    override fun interceptBackPress(): Boolean = launcher.backHandler.onBackPressed()

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        launcher.dialogs.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        launcher.dialogs.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    fun setKeyHandled(handled: Boolean) {
        keyHandled = handled
    }

    fun isKeyHandled() = keyHandled

    fun getApp(): AppComponent = launcher

    fun rootLayout(): ViewGroup = root

    fun currentDialog(): BaseDialog<out NavigationItem>? = getPresenter()

    /**
     * Null while the decor view is not attached to a window.
     */
    fun getRootViewToken(): IBinder? = window.decorView.windowToken

    fun closeTask() = finishAndRemoveTask()

    /** The home action does what the home key does on the home screen. */
    fun performHomeAction() = launcher.dialogs.onHomeKeyPressed(this, true)

    inner class SearchController {
        /** Shows the search screen above the home screen; back returns home. */
        fun openSearch(): Boolean {
            val navigator = launcher.backHandler
            // The search screen is built over the root screen; the result is whether the navigator
            // moved to it.
            return navigator.navigateTo(SearchScreen(launcher, navigator.getRootScreen()))
        }
    }
}
