/*
 * Checks the icon settings end to end through the settings screen helpers. Each test opens
 * settings, clicks rows by their visible text, and then reads the result from shared preferences
 * or from the sessions object that the icon loader reads. The last test calls the pack loading and
 * density rules directly.
 */
package dralalio.launcher.icon

import android.content.IntentFilter
import android.util.DisplayMetrics
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.installLauncherApp
import dralalio.launcher.settings.click
import dralalio.launcher.settings.openSettings
import dralalio.launcher.settings.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class IconSettingsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val launcher get() = LauncherApplication[context]

    @Test
    fun iconSizeDialogStoresTheSizeAndResizesIcons() {
        val icons = launcher.sessions
        val settings = openSettings()
        settings.click("Looks")
        settings.click("Icon size")
        // The option is found by its label, the pixel size toIconSizePx gives for type 4, so the
        // test follows whatever size that conversion yields.
        settings.click("${icons.toIconSizePx(4)} px")
        settings.click("OK")
        // The default of -2 makes a missing key fail the assertion instead of matching by chance.
        assertEquals(4, launcher.sharedPreferences.getInt("dralalio.launcher.key.ICON_SIZE_TYPE", -2))
        assertEquals(icons.toIconSizePx(4), icons.getIconSizePx())
    }

    @Test
    fun roundIconsSwitchIsWhatTheIconLoaderReads() {
        val settings = openSettings()
        settings.click("Looks")
        settings.click("Round icons")
        assertTrue(launcher.sessions.isUseRoundIcons())
    }

    @Test
    fun iconPackDialogListsInstalledPacksAndStoresTheChoice() {
        val pack = installLauncherApp(context, "org.example.pack", "Crisp Pack")
        // The theme action filter is what makes the installed app appear in the icon pack dialog.
        shadowOf(context.packageManager).addIntentFilterForActivity(pack, IntentFilter("org.adw.launcher.THEMES"))
        val settings = openSettings()
        settings.click("Looks")
        settings.click("Icon pack")
        settings.click("Crisp Pack")
        settings.click("OK")
        assertEquals("org.example.pack", launcher.sessions.getIconPackPackage())
        // The chosen pack's label then shows on the settings page itself.
        assertTrue("Crisp Pack" in settings.texts())
    }

    @Test
    fun iconPackLoadingAndIconDensityRules() {
        val icons = launcher.sessions
        // The special name yields the built-in dots provider, while a package that is not
        // installed yields null rather than an exception.
        assertTrue(icons.loadIconPack("~dots~") is DotsIconProvider)
        assertNull(icons.loadIconPack("org.example.absent"))
        // The smallest density at which a 48 dp icon still covers the size.
        assertEquals(DisplayMetrics.DENSITY_XXHIGH, IconLoader.nearestDensity(100))
        // 10 px is covered even at LOW, where the icon is 36 px, so the smallest density is
        // returned.
        assertEquals(DisplayMetrics.DENSITY_LOW, IconLoader.nearestDensity(10))
        // 500 px exceeds even XXXHIGH, where the icon is 192 px, so the largest density is
        // returned.
        assertEquals(DisplayMetrics.DENSITY_XXXHIGH, IconLoader.nearestDensity(500))
    }
}
