/*
 * A single Robolectric test sets up location support, fine location permission, and both the
 * network and GPS providers enabled with the same simulated fix. It then checks that choosing the
 * automatic option in WeatherProvider's location dialog stores that fix's latitude and longitude
 * in the launcher's shared preferences. The provider is built directly from the component, its
 * dialog is shown over a real HomeActivity, and it is disposed at the end.
 */
package dralalio.launcher.weather

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import app.purchase.GlanceTests.idle
import app.purchase.GlanceTests.views
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The weather's automatic location runs through the fused location stand-in and the real play-services Tasks. */
@RunWith(RobolectricTestRunner::class)
class WeatherLocationTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val component get() = LauncherApplication[context]

    @Test
    fun automaticLocationSavesTheDevicePosition() {
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION, true)
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = shadowOf(context.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Both providers hold the same fix, so whichever source answers gives the same
        // coordinates.
        listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER).forEach {
            manager.simulateLocation(Location(it).apply {
                // The fix is stamped with the current wall and elapsed time, so it reads as fresh.
                latitude = 48.25; longitude = 16.5; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val provider = WeatherProvider(component.navigator, component)
        idle()
        provider.chooseLocation(activity)
        idle()
        val automatic = context.getString(R.string.weather_location_automatic)
        // Clicks the first TextView whose text is the automatic label; first throws if the dialog
        // shows none.
        views(activity.window.decorView).first { (it as? android.widget.TextView)?.text?.toString() == automatic }.performClick()
        idle()
        val prefs = component.sharedPreferences
        // The -1f defaults make a missing key fail. 48.25 and 16.5 are exact as floats, so exact
        // equality holds.
        assertEquals(48.25f to 16.5f, prefs.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", -1f) to prefs.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", -1f))
        provider.dispose()
    }
}
