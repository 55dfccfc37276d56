/*
 * Robolectric tests of the update settings kept in the "PreferenceStore" shared preferences: the
 * home screen's update tip with its download button, and UpdateChecker.checkBlocked over the
 * launcher's storage. Each test writes its settings with commit before the code under test reads
 * them.
 */
package dralalio.launcher.util

import android.content.Context
import android.content.Intent
import android.view.View
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.settings.click
import dralalio.launcher.settings.find
import dralalio.launcher.settings.idleMain
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store get() = context.getSharedPreferences("PreferenceStore", Context.MODE_PRIVATE)

    @Test
    fun homeShowsTheUpdateTipWhoseButtonOpensTheDownloadLink() {
        store.edit().putString("external_download_link", "https://downloads.example/launcher").commit()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Runs pending main-looper work so the tip is shown before the views are searched.
        idleMain(20)
        // The tip's row holds its Update button.
        var row: View? = find(home.window.decorView, "An update is available")
        // Climbs from the tip's text through its parents until one holds an Update view; reaching
        // the top gives null, which fails at !!.
        while (row != null && find(row, "Update") == null) row = row.parent as? View
        click(row!!, "Update")
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The button opens the stored link as an ACTION_VIEW intent.
        assertEquals("https://downloads.example/launcher", intent.dataString)
    }

    @Test
    fun expiryBlocksEvenAnAllowedVersion() {
        // The fixed expiry time is checked before the minimum version and the blacklist.
        store.edit().putLong("min_version", 1).putString("blacklisted_versions", "1,2").commit()
        assertTrue(UpdateChecker.checkBlocked(LauncherApplication[context].storage))
    }
}
