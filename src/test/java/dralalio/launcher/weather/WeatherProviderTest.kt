/*
 * Robolectric tests of WeatherProvider's forecast cache (the file weather in cacheDir) and of its
 * location dialog. writeCache puts the current block 900 s in the past and the single hourly entry
 * 2700 s in the future, so now sits 900 s into the 3600 s between them. The provider interpolates
 * the preview temperature along that span. A cache last modified 13 hours ago is deleted on load.
 * The location choice needs the location system feature before it offers the automatic or fixed
 * option.
 */
package dralalio.launcher.weather

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.edit
import app.purchase.GlanceTests.idle
import app.purchase.GlanceTests.texts
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WeatherProviderTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val component get() = LauncherApplication[context]
    private val cache get() = File(context.cacheDir, "weather")

    /** A forecast as the weather service sends it: now lies a quarter of the way from 10° to 14°. */
    private fun writeCache() {
        // Forecast times are epoch seconds, hence the division by 1000.
        val now = System.currentTimeMillis() / 1000
        cache.writeText("""{"currently":{"time":${now - 900},"icon":"clear-day","temperature":10,"extra":1},
            "hourly":{"data":[{"time":${now + 2700},"icon":"rain","temperature":14}]},"flags":{}}""")
    }

    @Test
    fun cachedForecastGivesInterpolatedPreviewInChosenUnits() {
        // The cache is read whether or not the location permission is held.
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertTrue(component.permissions.hasLocationPermission())
        // commit = true writes the preference synchronously, before the provider is built.
        component.sharedPreferences.edit(commit = true) { putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", true) }
        writeCache()
        val provider = WeatherProvider(component.navigator, component)
        idle()
        val preview = provider.getPreview()!!
        // 10 + 0.25 × (14 − 10) = 11, shown without decimals.
        assertEquals("11°", preview.temperature)
        // The icon follows the current block's clear-day, not the hourly rain.
        assertEquals(R.drawable.ic_outline_weather_clear, preview.iconRes)
        // Imperial units: the cache is read again and converted (50°F to 57.2°F).
        component.sharedPreferences.edit(commit = true) { putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", false) }
        // idle lets the provider react to the unit change and rebuild its preview.
        idle()
        // 50 + 0.25 × 7.2 = 51.8, shown rounded as 52°.
        assertEquals("52°", provider.getPreview()!!.temperature)
        provider.dispose()
    }

    @Test
    fun staleCacheIsDropped() {
        writeCache()
        // 13 × 60 × 60 × 1000 = 46,800,000 ms makes the file 13 hours old, which the provider
        // treats as stale.
        cache.setLastModified(System.currentTimeMillis() - 13 * 60 * 60 * 1000L)
        val stale = WeatherProvider(component.navigator, component)
        idle()
        assertNull(stale.getWeatherData())
        // Besides holding no data, the provider deletes the stale file.
        assertFalse(cache.exists())
        stale.dispose()
    }

    @Test
    fun locationChoiceNeedsLocationSupportThenOffersAutomaticOrFixed() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        val provider = WeatherProvider(component.navigator, component)
        idle()
        // With the feature off, choosing a location shows the no-location-support error instead of
        // the choice.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION, false)
        provider.chooseLocation(activity)
        idle()
        assertTrue(texts(activity.window.decorView).contains(context.getString(R.string.error_no_location_support)))

        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION, true)
        provider.chooseLocation(activity)
        idle()
        val shown = texts(activity.window.decorView)
        assertTrue(shown.containsAll(listOf(context.getString(R.string.weather_location_automatic), context.getString(R.string.weather_location_fixed))))
        // Offering the choice saves nothing yet.
        assertFalse(provider.hasSavedLocation())
        provider.dispose()
    }
}
