/*
 * Hosts the settings list: onCreate builds a RecyclerView over the adapter from launcher.settings,
 * and back presses go to that adapter first. It also watches the settings' changed keys. When a
 * key opens something on the home screen, the activity finishes so home comes forward. Font picker
 * results come back through onActivityResult.
 */
package dralalio.launcher.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.purchase.FeedPageScreen
import app.purchase.LooksSettings
import app.purchase.PageNavigator
import app.purchase.PreferencesAdapter
import app.purchase.PrimaryWidgetPreview
import app.purchase.ShortcutPreviewScreen
import dralalio.launcher.dialog.NavigationSection
import dralalio.launcher.ui.LauncherBaseActivity

/**
 * Shows the settings screens ([SettingsPreferences]) in a list; back leaves a sub-screen before it
 * closes the activity. Dialogs opened from an entry show here.
 */
class SettingsActivity : LauncherBaseActivity() {
    private lateinit var root: FrameLayout
    private lateinit var adapter: PreferencesAdapter

    override val section: NavigationSection get() = NavigationSection.SETTINGS
    override val contentView: ViewGroup get() = root

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        // The theme is set before any view is created, so the list below is built with it.
        setTheme(launcher.wallpaperColors.settingsTheme)
        adapter = launcher.settings.getScreen()
        root = FrameLayout(this)
        root.addView(RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@SettingsActivity)
            // The qualified this is needed because, inside apply, a bare adapter names the
            // RecyclerView's own property.
            adapter = this@SettingsActivity.adapter
        })
        setContentView(root)
        // Entries that open a picker on the home screen signal their key; home shows it.
        launcher.settings.changedKeys.observe(this) { key ->
            val opened = when (key) {
                "key_widgets" -> PrimaryWidgetPreview.show(launcher)
                "key_add_shortcut" -> launcher.backHandler.navigateTo(ShortcutPreviewScreen(launcher))
                "key_hidden_apps" -> launcher.backHandler.navigateTo(FeedPageScreen(launcher, PageNavigator.Page.HIDDEN_APPS))
                // A Pro entry: without Pro the purchase screen opens instead.
                "KEY_EDIT_MEDIA" -> launcher.settings.runIfPro { launcher.backHandler.navigateTo(FeedPageScreen(launcher, PageNavigator.Page.MEDIA_EDIT)) }
                "KEY_MOVE_HOME_WIDGET" -> launcher.backHandler.navigateToRoot() && launcher.backHandler.getRootScreen().startWidgetDrag()
                else -> false
            }
            // Each branch yields whether something opened; unknown keys and failed navigation keep
            // settings open. For the widget move, the drag starts only if navigating to the root
            // screen succeeded.
            if (opened) finish()
        }
    }

    override fun interceptBackPress() = adapter.goBack()

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The font picker started from the Looks screen.
        if (requestCode == LooksSettings.REQUEST_PICK_FONT) {
            launcher.fonts.onActivityResultListener(this, requestCode, resultCode, data)
            // Runs after the font listener has handled the result, so the refreshed theme prefs
            // include the chosen font.
            launcher.settings.refreshThemePrefs()
        }
    }

    companion object {
        fun start(context: Context) {
            // FLAG_ACTIVITY_NEW_TASK lets callers start settings from a context that is not an
            // activity.
            context.startActivity(Intent(context, SettingsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
