package dralalio.launcher.ui

import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.purchase.SearchScreen
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.dialog.BaseDialog
import dralalio.launcher.dialog.NavigationItem
import dralalio.launcher.dialog.NavigationSection

/**
 * The home screen (MAIN/HOME): one list whose rows come from the ScreenNavigator's adapter; the
 * navigator's current screen (home, all apps, search, ...) decides the rows.
 */
class HomeActivity : LauncherBaseActivity() {
    private lateinit var root: ViewGroup
    lateinit var recyclerView: RecyclerView
        private set
    private var keyHandled = false

    val searchController = SearchController()

    override val animationHelper: NavigationSection get() = NavigationSection.HOME
    override val contentView: ViewGroup get() = root

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        setTheme(launcher.wallpaperColors.homeTheme)
        // Edge to edge: window insets reach the home root's views (the sheets slide in once they have them).
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_home)
        root = findViewById(R.id.home_root)
        recyclerView = findViewById(R.id.home_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = launcher.backHandler.getAdapter()
        launcher.touchHelper.attachToRecyclerView(recyclerView)
        app.purchase.HomeGestures.attach(recyclerView)
        launcher.rootView = recyclerView
        root.setOnApplyWindowInsetsListener { _, insets ->
            launcher.panelLayout.updateWindowInsets(insets)
            insets
        }
        root.addOnLayoutChangeListener { v, _, top, _, bottom, _, oldTop, _, oldBottom ->
            if (bottom - top != oldBottom - oldTop) launcher.panelLayout.updateHeight(v.height)
        }
        launcher.eventBus.observeHomeActivity(this)
        // Started through a Tasker/Locale edit alias (manifest): the profile edit request.
        if (intent.component?.className.orEmpty().startsWith("dralalio.launcher.tasker.")) launcher.events.handleTaskerEditIntent(this)
    }

    override fun onDestroy() {
        if (launcher.rootView === recyclerView) launcher.rootView = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        launcher.dialogs.onHomeShown(this)
        launcher.startupSignal().complete(Unit)
    }

    override fun onPause() {
        super.onPause()
        launcher.dialogs.onHomeHidden()
    }

    override fun onStop() {
        super.onStop()
        launcher.dialogs.onStop()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        launcher.dialogs.onBackground()
    }

    /** The home key while home is in front arrives as a new HOME intent. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (Intent.ACTION_MAIN == intent.action && intent.hasCategory(Intent.CATEGORY_HOME)) {
            keyHandled = false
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

    fun getRootViewToken(): IBinder? = window.decorView.windowToken

    fun closeTask() = finishAndRemoveTask()

    /** The home action does what the home key does on the home screen. */
    fun performHomeAction() = launcher.dialogs.onHomeKeyPressed(this, true)

    inner class SearchController {
        /** Shows the search screen above the home screen; back returns home. */
        fun openSearch(): Boolean {
            val navigator = launcher.backHandler
            return navigator.navigateTo(SearchScreen(launcher, navigator.getRootScreen()))
        }
    }
}
