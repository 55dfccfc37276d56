/*
 * Drives the Looks settings through openSettings and click, then checks what each choice stores in
 * the launcher's shared preferences and what it changes. The background colour choice sets
 * AppCompat's default night mode. The text colour choice flips the launcher's dark-text flag and
 * home theme. The wallpaper entry starts an activity for setting the wallpaper. The last test
 * checks ColorScheme directly: how it adjusts a colour so white text reads on it, and that it
 * survives a save to and a read from preferences.
 */
package app.purchase

import android.content.Intent
import android.graphics.Color
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.graphics.ColorUtils
import dralalio.launcher.NightModeReset
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.settings.click
import dralalio.launcher.settings.openSettings
import dralalio.launcher.settings.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class LooksSettingsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val launcher get() = LauncherApplication[context]

    @get:Rule
    val nightMode = NightModeReset()

    @Test
    fun backgroundColourDialogStoresTheModeAndAppliesNightMode() {
        val settings = openSettings()
        settings.click("Looks")
        settings.click("Background colour")
        settings.click("Dark")
        settings.click("OK")
        // Choosing Dark stores 2 under this key; an absent key would read as 0.
        assertEquals(2, launcher.sharedPreferences.getInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // After the dialog closes, the settings screen shows "Dark" as its summary.
        assertTrue("Dark" in settings.texts())
    }

    @Test
    fun textColourDialogStoresTheModeAndAsksHomeToRecreate() {
        val settings = openSettings()
        settings.click("Looks")
        settings.click("Text colour")
        settings.click("Dark")
        settings.click("OK")
        assertEquals(2, launcher.sharedPreferences.getInt("dralalio.launcher.key.DARK_TEXT_MODE", 0))
        // The text-colour choice also changes the launcher's wallpaperColors at once: dark text
        // and the DarkText home theme.
        assertTrue(launcher.wallpaperColors.darkText)
        assertEquals(R.style.BaseHomeTheme_Extras_Colors_DarkText, launcher.wallpaperColors.homeTheme)
    }

    @Test
    fun wallpaperEntryOpensThePicker() {
        val settings = openSettings()
        settings.click("Looks")
        settings.click("Wallpaper")
        var intent = shadowOf(context).nextStartedActivity
        // The request may arrive wrapped in a chooser; if so, the intent inside EXTRA_INTENT is
        // the one checked.
        if (intent.action == Intent.ACTION_CHOOSER) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT)
        assertEquals(Intent.ACTION_SET_WALLPAPER, intent.action)
    }

    @Test
    fun colorSchemeDarkensOnlyDarkBackgroundsUntilWhiteTextReads() {
        // A medium blue that white text needs help with. underneathWhiteText must reach a contrast
        // of at least 4.5 against white.
        val dark = ColorScheme.fromColor(context, Color.rgb(120, 120, 200))
        assertTrue(ColorUtils.calculateContrast(Color.WHITE, dark.underneathWhiteText) >= 4.5)
        assertEquals(Color.WHITE, dark.titleTextColor)
        val light = ColorScheme.fromColor(context, Color.rgb(250, 240, 200))
        // A pale colour is left unchanged, and its title text is something other than white.
        assertEquals(light.primaryColor, light.underneathWhiteText)
        assertFalse(light.titleTextColor == Color.WHITE)
        val prefs = launcher.sharedPreferences
        // save only writes into the editor; commit then stores the values synchronously before
        // they are read back.
        prefs.edit().also { light.save(it) }.commit()
        // fromPreferences can return null, so the `!!` asserts the saved scheme is found; its
        // primary colour round-trips.
        assertEquals(light.primaryColor, ColorScheme.fromPreferences(prefs)!!.primaryColor)
    }
}
