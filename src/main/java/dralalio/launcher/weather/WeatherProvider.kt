/*
 * Keeps a weather forecast for a launcher glance widget: it loads a cached forecast, refetches it
 * when a time tick finds it stale, and serves a preview of the current conditions. The coordinates
 * live in shared preferences and can be fixed, from a geocoded place name, or dynamic, from the
 * device location. A change to the saved coordinates arrives through the preference listener,
 * which clears the cache and refetches. The init block loads the cache before it registers the
 * tick, activity and preference listeners, and dispose() removes them. The companion holds the
 * preference keys, unit and temperature formatting, icon mapping and the sample previews.
 */
package dralalio.launcher.weather

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.location.Address
import android.location.Geocoder
import android.location.Location
import androidx.core.content.edit
import app.purchase.AtAGlanceManager
import com.afollestad.materialdialogs.MaterialDialog
import app.purchase.ErrorLog
import app.purchase.EventBus
import app.purchase.IconDrawable
import app.purchase.TipType
import app.purchase.inputDialog
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.savesystem.PreferenceStore
import dralalio.launcher.util.IntentLauncher
import dralalio.launcher.util.LocationRequests
import dralalio.launcher.util.PermissionHelper
import dralalio.launcher.util.PermissionResult
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.ThreadUtils
import dralalio.launcher.util.UpdateChecker
import dralalio.launcher.util.describeAddress
import dralalio.launcher.util.logThrowable
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Receives clock ticks and activity results from host.eventBus and watches host.preferences; calls
 * callback.rebuildInfo() whenever the preview or its sample index changes.
 */
class WeatherProvider(private val callback: AtAGlanceManager, private val host: AppComponent)
        : EventBus.TickListener, EventBus.ActivityEventListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private val context = host.context

    /**
     * Floats, because the coordinates are stored with putFloat, so a value loaded back from
     * preferences compares equal to the one that was fetched.
     */
    private data class Coordinates(val latitude: Float, val longitude: Float)

    fun getHost(): AppComponent {
        return host
    }

    init {
        host.launch {
            // Reads the cache file off the main thread; a missing, expired or unparsable cache
            // leaves the current data unset.
            val cachedWeather = withContext(Dispatchers.IO) { loadCachedWeather() }
            if (cachedWeather != null) {
                setWeatherData(cachedWeather)
            }
            // The next fetch is due two hours after the cached data's createdTimestamp; with no
            // cache it is 0, so the onTimeTick call below fetches at once.
            nextFetchTime = currentData?.let { it.createdTimestamp + 2 * 60 * 60 * 1000L } ?: 0L
            host.eventBus.addTickListener(this@WeatherProvider)
            host.eventBus.addActivityListener(this@WeatherProvider)
            host.preferences.registerOnSharedPreferenceChangeListener(this@WeatherProvider)
            // Runs the first check right away instead of waiting for the first tick.
            onTimeTick(System.currentTimeMillis())
        }
    }

    override fun onReset() {
    }

    override fun onTick(time: Long) {
        onTimeTick(time)
    }

    data class WeatherPreview(
            val displayTemperature: CharSequence?,
            val iconRes: Int?,
            val isFromLegacyProvider: Boolean = false) {
        /**
         * Same value as displayTemperature under a second name.
         */
        val temperature: CharSequence? get() = displayTemperature

        fun icon(context: Context) = toDrawable(context)

        /**
         * Returns null when there is no icon resource or it is 0. Legacy provider icons are
         * returned as loaded; all others are wrapped in an IconDrawable, themed and drawn at 70%
         * alpha.
         */
        fun toDrawable(context: Context): Drawable? {
            val iconRes = iconRes
            return if (iconRes == null || iconRes == 0) {
                null
            } else {
                val drawable = context.getDrawable(iconRes)
                if (isFromLegacyProvider) {
                    drawable
                } else {
                    IconDrawable(drawable).apply { applyTheme(context); setAlpha(0.7f) }
                }
            }
        }

    }

    /**
     * Forecast last loaded from the cache or fetched; a failed fetch never replaces it with null.
     */
    private var currentData: WeatherData? = null

    private var nextFetchTime: Long = 0
    /**
     * When the preview is next recomputed from currentData; every setPreview call pushes it 15
     * minutes ahead.
     */
    private var nextCheckTime: Long = 0
    private var preview: WeatherPreview? = null
    /**
     * Position in the sample preview list; it only grows and is reduced modulo the list size when
     * read.
     */
    private var previewIndex: Int = 0
    /**
     * Location the last fetch used; onSharedPreferenceChanged compares it with the saved
     * coordinates to tell a user change from the provider's own write.
     */
    private var coordinates: Coordinates? = null

    /**
     * The running fetch, checked so that ticks and refresh() don't start a second one.
     */
    private var refreshJob: Job? = null

    fun clearLocation() {
        // The -1 pair is the sentinel loadSavedLocation reads as "no location"; the write also
        // fires the preference listener.
        writeLocationPrefs(-1f, -1f, null)
    }

    fun dispose() {
        refreshJob?.cancel()
        openLocationEntry()
        host.eventBus.removeTickListener(this)
        host.eventBus.removeActivityListener(this)
        host.preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    fun getWeatherData(): WeatherData? {
        return currentData
    }

    fun setWeatherData(weatherData: WeatherData?) {
        currentData = weatherData
        // The preview shows the forecast's conditions for this moment, or none when the data is
        // null.
        setPreview(weatherData?.getConditionsAt(System.currentTimeMillis()))
    }

    fun getPreview(): WeatherPreview? {
        // When sample previews are on, a rotating demo entry replaces the real preview.
        return if (!PermissionHelper.useSamplePreviews()) {
            this.preview
        } else {
            loadPreviewFromPrefs()
        }
    }

    private fun setPreview(preview: WeatherPreview?) {
        this.preview = preview
        // Defers the next tick-driven recompute by 15 minutes from now.
        nextCheckTime = System.currentTimeMillis() + PREVIEW_REFRESH_INTERVAL
        callback.rebuildInfo()
    }

    private fun loadPreviewFromPrefs(): WeatherPreview {
        // Example: previewIndex 13 over the ten samples gives index 3, the 7° partly-cloudy-night
        // entry.
        return previewList(host.preferences).let { it[previewIndex % it.size] }
    }

    fun bumpPreviewIndex() {
        previewIndex++
        callback.rebuildInfo()
    }

    /**
     * Two independent checks on each tick: the preview refresh every 15 minutes and the network
     * fetch once nextFetchTime has passed.
     */
    private fun onTimeTick(time: Long) {
        if (time > nextCheckTime) {
            nextCheckTime = time + PREVIEW_REFRESH_INTERVAL
            setPreview(currentData?.getConditionsAt(time))
        }
        if (time > nextFetchTime && refreshJob?.isActive != true) {
            fetchWeatherIfNeeded()
        }
    }

    private fun fetchWeatherIfNeeded() {
        // A blocked update check stops fetching entirely, including the prompt for a missing
        // location.
        if (UpdateChecker.isBlocked(host.storage)) {
            return
        }
        val savedLocation = loadSavedLocation()
        if (savedLocation == null) {
            // With no saved location there is nothing to fetch, so only the weather tip is
            // updated.
            openLocationEntry()
            return
        }
        // Cancels any earlier fetch so only the newest job can write currentData.
        refreshJob?.cancel()
        refreshJob = host.launch {
            val newData = calculateNewWeather(savedLocation)
            // A null result keeps the previous data on screen.
            if (newData != null) {
                setWeatherData(newData)
            }
        }
    }

    private suspend fun calculateNewWeather(
        currentLocation: Coordinates,
    ): WeatherData? {
        var locationIfTravelled: Location? = null
        // Only a dynamic location looks at the device position; a fixed one always uses the saved
        // coordinates.
        if (isDynamicLocation()) {
            locationIfTravelled = getLocationIfTravelled(currentLocation)
        }
        var actualLocation = locationIfTravelled?.let {
            Coordinates(latitude = it.latitude.toFloat(), longitude = it.longitude.toFloat())
        } ?: currentLocation
        val newData = withContext(Dispatchers.IO) {
            // The raw response is written to the cache before parsing, so loadCachedWeather and
            // reloadCache read the same text; it is stamped with the current time.
            UpdateChecker.fetchWeather(actualLocation.latitude, actualLocation.longitude)?.let { serialized ->
                saveWeatherCache(serialized)
                parseWeatherCache(serialized, System.currentTimeMillis())
            }
        }
        // Must be set before applyDeviceLocation writes the new coordinates, so the preference
        // listener sees them equal and does not clear the cache just filled.
        coordinates = actualLocation
        // The saved location moves to the device position only once a forecast for it has been
        // fetched.
        if (newData != null && locationIfTravelled != null) {
            applyDeviceLocation(locationIfTravelled)
        }
        return newData
    }

    // returns the current location only if it is at least 100 km away from the saved one
    private suspend fun getLocationIfTravelled(currentLocation: Coordinates): Location? {
        val location = requestCurrentLocationSilently(context) ?: return null
        // distanceBetween puts the distance in meters into results[0].
        val results = FloatArray(1)
        Location.distanceBetween(
            currentLocation.latitude.toDouble(),
            currentLocation.longitude.toDouble(),
            location.latitude,
            location.longitude,
            results,
        )
        if (results[0] < 100_000) {
            return null
        } else {
            return location
        }
    }

    private fun loadCachedWeather(): WeatherData? {
        val cacheFile = File(context.cacheDir, CACHE_FILE_NAME)
        // The file's modification time doubles as the data's creation time when parsed.
        if (cacheFile.exists()) {
            // if cache is older than 12 hours, delete it
            val lastModified = cacheFile.lastModified()
            // Example: a file last written 13 hours ago is deleted and null is returned.
            if (System.currentTimeMillis() > lastModified + 12 * 60 * 60 * 1000) {
                cacheFile.delete()
            } else {
                try {
                    val serialized = cacheFile.bufferedReader().use { it.readText() }
                    return parseWeatherCache(serialized, lastModified)
                } catch (e: Exception) {
                    ErrorLog.report(e)
                }
            }
        }
        return null
    }

    private fun saveWeatherCache(serialized: String) {
        val cacheFile = File(context.cacheDir, CACHE_FILE_NAME)
        try {
            cacheFile.bufferedWriter().use { it.write(serialized) }
        } catch (e: Exception) {
            ErrorLog.report(e)
        }
    }

    private fun parseWeatherCache(serialized: String, lastModifiedTime: Long): WeatherData? {
        try {
            // The data's timestamp and unit choice are set right after decoding, so a unit change
            // needs a reparse (see reloadCache).
            return host.json.decodeFromString(WeatherData.serializer(), serialized).apply {
                setCreatedTimestamp(useMetric(host.preferences), lastModifiedTime)
            }
        } catch (e: Exception) {
            logThrowable(e)
        }
        return null
    }

    private fun loadSavedLocation(): Coordinates? {
        val preferences = host.preferences
        val lat = preferences.getFloat(KEY_LOCATION_LAT, -1f)
        val lng = preferences.getFloat(KEY_LOCATION_LONG, -1f)
        // Either coordinate equal to -1 counts as no location, matching what clearLocation writes.
        return if (lat == -1f || lng == -1f) {
            null
        } else {
            Coordinates(lat, lng)
        }
    }

    private fun isDynamicLocation(): Boolean {
        return host.preferences.getBoolean(KEY_LOCATION_IS_DYNAMIC, false)
    }

    private fun setDynamicLocation(dynamic: Boolean) {
        host.preferences.edit {
            putBoolean(KEY_LOCATION_IS_DYNAMIC, dynamic)
        }
    }

    private suspend fun applyDeviceLocation(location: Location) {
        applyLocation(location.latitude, location.longitude)
    }

    private suspend fun applyLocation(latitude: Double, longitude: Double) {
        // The reverse geocode runs on the IO dispatcher; a missing name is saved as null and the
        // coordinates are stored anyway.
        val locationName = withContext(Dispatchers.IO) { reverseGeocode(latitude, longitude)?.describeAddress() }
        saveLocation(latitude, longitude, locationName)
    }

    private fun saveAddress(address: Address) {
        saveLocation(address.latitude, address.longitude, address.describeAddress())
    }

    private fun saveLocation(latitude: Double, longitude: Double, addressDescription: String?) {
        writeLocationPrefs(latitude.toFloat(), longitude.toFloat(), addressDescription)
    }

    private fun writeLocationPrefs(latitude: Float, longitude: Float, addressDescription: String?) {
        // Name and both coordinates go in one edit; the listener reacts only to the longitude key.
        host.preferences.edit {
            putString(KEY_LOCATION_NAME, addressDescription)
            putFloat(KEY_LOCATION_LAT, latitude)
            putFloat(KEY_LOCATION_LONG, longitude)
        }
    }

    /** Fetches the weather now, unless a fetch is running. */
    fun refresh() {
        if (refreshJob?.isActive != true) fetchWeatherIfNeeded()
    }

    fun openDarkSkyPage() {
        val coordinates = loadSavedLocation()
        // Without saved coordinates an error is shown instead of opening the page.
        if (coordinates == null) {
            ErrorLog.showError(context)
        } else {
            // The unit segment of the page path follows the same metric setting as the widget, and
            // the language comes from the default locale.
            val system = if (useMetric(host.preferences)) "ca12" else "us12"
            val language = Locale.getDefault().language
            val url = "https://darksky.net/forecast/%s,%s/%s/%s".format(
                coordinates.latitude,
                coordinates.longitude,
                system,
                language,
            )
            IntentLauncher.openUrl(context, url)
        }
    }

    private fun openLocationEntry() {
        host.themes.notifyTipChanged(TipType.WEATHER)
    }

    override fun onPermissionResult(
        activity: Activity,
        requestCode: Int,
        permission: String,
        granted: Boolean,
    ): Boolean {
        // No permission request is answered here; permissions are awaited through host.permissions
        // in chooseDynamicLocation.
        return false
    }

    private fun clearCache() {
        // The preview goes blank at once; the file is deleted on the IO dispatcher and a new fetch
        // starts after it, so the stale file cannot be reloaded.
        setWeatherData(null)
        host.launch {
            withContext(Dispatchers.IO) {
                val cacheFile = File(context.cacheDir, CACHE_FILE_NAME)
                cacheFile.delete()
            }
            fetchWeatherIfNeeded()
        }
    }

    override fun onActivityResultListener(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ): Boolean {
        // Only the location settings resolution started in requestCurrentLocation is handled;
        // returning true claims the result. The retry passes showResolution = false, so settings
        // that still fail clear the location and show no resolution again.
        when (requestCode) {
            REQUEST_CHECK_LOCATION_SETTINGS -> requestCurrentLocation(activity, showResolution = false)
            else -> return false
        }
        return true
    }

    fun chooseLocation(activity: Activity) {
        // Devices without location hardware get an explanatory dialog and no choice.
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
            host.dialogManager.show(
                ConfirmDialog(
                    host,
                    block = { setSummaryRes(R.string.error_no_location_support) },
                )
            )
            return
        }
        if (activity.isFinishing) {
            return
        }
        // Without a Geocoder a typed place name can't be resolved, so only the automatic option is
        // offered.
        if (!Geocoder.isPresent()) {
            chooseDynamicLocation(activity)
            return
        }
        val fixedLocation = loadSavedLocation() != null
        // Choosing fixed while a fixed location is saved and dynamic mode is on only turns dynamic
        // mode off, keeping the saved coordinates; otherwise the place name dialog opens.
        val onChoice = { useDynamic: Boolean ->
                if (useDynamic) {
                    chooseDynamicLocation(activity)
                } else if (fixedLocation && isDynamicLocation()) {
                    setDynamicLocation(false)
                } else {
                    showLocationChooser(activity)
                }
            }
        host.dialogManager.show(
            ConfirmDialog(host) {
                setSummaryRes(R.string.pref_weather_location)
                setPositiveButtonRes(R.string.weather_location_automatic) { onChoice(true) }
                setNeutralButtonRes(R.string.weather_location_fixed) { onChoice(false) }
            }
        )
    }

    private fun chooseDynamicLocation(activity: Activity) {
        // Held weakly because the coroutine waits on the permission prompt and must not keep a
        // finished activity alive.
        val activityRef = WeakReference(activity)
        host.launch {
            val result = host.permissions.requestPermission("android.permission.ACCESS_FINE_LOCATION")
            // Dynamic mode is stored as on only when the permission was granted, whatever the
            // activity state.
            setDynamicLocation(result == PermissionResult.GRANTED)
            when (result) {
                // A granted permission fetches the position only if the activity still exists.
                PermissionResult.GRANTED -> activityRef.get()?.let { requestCurrentLocation(it) }
                PermissionResult.DENIED_FOREVER -> host.permissions.showPermissionRequiredDialog(
                    host,
                    "android.permission.ACCESS_FINE_LOCATION",
                    R.string.dialog_permission_required_location_weather,
                )
                else -> {}
            }
        }
    }

    private fun showLocationChooser(activity: Activity) {
        val dialog = MaterialDialog(activity).apply {
            title(R.string.weather_location_fixed)
            // Cancel closes this dialog and reopens the automatic/fixed choice.
            setNegativeButton(R.string.button_cancel, onClick = {
                dismiss()
                chooseLocation(activity)
            })
            // The first address that passes findAddresses' filter is saved; if none does, an error
            // is shown and the dialog stays open for another try.
            inputDialog(callback = { text ->
                val address = findAddresses(text.toString())?.firstOrNull()
                if (address != null) {
                    saveAddress(address)
                    dismiss()
                } else {
                    ErrorLog.showError(activity)
                }
            })
            // Keeps the dialog open after the positive button, so a failed lookup doesn't close
            // it.
            noAutoDismiss()
            setPositiveButton(R.string.button_okay)
        }
        dialog.show()
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        when (key) {
            KEY_USE_METRIC -> {
                // The cached forecast is reparsed so it picks up the new unit setting.
                reloadCache()
            }
            KEY_LOCATION_LONG -> {
                // Fires after every location write; when the saved coordinates differ from those
                // last fetched, the old forecast is discarded and fetched again, and a cleared
                // location ends up at openLocationEntry.
                if (loadSavedLocation() != coordinates) {
                    clearCache()
                    openLocationEntry()
                }
            }
        }
    }

    private fun reloadCache() {
        host.launch {
            val weatherData = withContext(Dispatchers.IO) {
                loadCachedWeather()
            }
            // A missing cache leaves the current data in place.
            if (weatherData != null) {
                setWeatherData(weatherData)
            }
        }
    }

    fun hasSavedLocation(): Boolean {
        return loadSavedLocation() != null
    }

    // core location // =========================================================================================================================

    private fun requestCurrentLocation(activity: Activity, showResolution: Boolean = true) {
        // Checks that the device location settings meet the request before asking the fused
        // provider for a position.
        val locationSettingsClient = LocationServices.getSettingsClient(activity)
        val locationRequest = LocationRequests.request()
        val locationClient = LocationServices.getFusedLocationProviderClient(activity)
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        locationSettingsClient.checkLocationSettings(builder.build()).addOnSuccessListener {
            host.launch {
                val location = LocationRequests.currentLocation(locationClient, locationRequest)
                if (location == null) {
                    // A settings check that passes but yields no position shows an error and
                    // changes nothing.
                    ErrorLog.showError(context)
                    return@launch
                }
                applyDeviceLocation(location)
            }
        }.addOnFailureListener(activity) {
            // The saved location is cleared before any resolution is tried, so the chooser's
            // result decides what is saved next.
            clearLocation()
            if (it is ResolvableApiException) {
                if (showResolution) {
                    // Show the dialog by calling startResolutionForResult(), and check the
                    // result in onActivityResult().
                    try {
                        it.startResolutionForResult(activity, REQUEST_CHECK_LOCATION_SETTINGS)
                    } catch (sendEx: IntentSender.SendIntentException) {
                        // Ignore the error.
                    }
                }
            } else {
                // Location settings are not satisfied. However, we have no way to fix the
                // settings so we won't show the dialog.
                ErrorLog.showError(context)
            }
        }
    }

    // only locations younger than two hours are accepted
    private suspend fun requestCurrentLocationSilently(context: Context): Location? {
        // Must run on the main thread; without location permission it returns null and the saved
        // location is kept.
        ThreadUtils.assertMainThread()
        if (!host.permissions.hasLocationPermission()) {
            return null
        }
        val locationClient = LocationServices.getFusedLocationProviderClient(context)
        // A last known position is taken only if it is at most two hours old; otherwise a new
        // position is requested and held to the same age limit.
        val lastLocation = LocationRequests.lastLocation(locationClient)
            ?.takeIf { it.time >= System.currentTimeMillis() - 2 * 60 * 60 * 1000L }
        if (lastLocation != null) {
            return lastLocation
        }
        return LocationRequests.currentLocation(locationClient, LocationRequests.request())
            ?.takeIf { it.time >= System.currentTimeMillis() - 2 * 60 * 60 * 1000L }
    }

    // geocoder / address // =========================================================================================================================

    private fun reverseGeocode(latitude: Double, longitude: Double): Address? {
        // Geocoding blocks, so it is only run off the main thread; a missing Geocoder or any error
        // gives null.
        ThreadUtils.assertBackgroundThread()
        if (!Geocoder.isPresent()) {
            return null
        }
        val geocoder = Geocoder(context, Locale.getDefault())
        return try {
            geocoder.getFromLocation(latitude, longitude, 1)?.firstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    private fun findAddresses(locationName: String): List<Address>? {
        val geocoder = Geocoder(context, Locale.getDefault())
        return try {
            // Asks for up to three matches and keeps only those with both coordinates and a
            // non-empty description; an error gives null.
            geocoder.getFromLocationName(locationName, 3)?.filter {
                it.hasLatitude() && it.hasLongitude() && !it.describeAddress().isNullOrEmpty()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {
        private const val KEY_LOCATION_NAME = "dralalio.launcher.key.WEATHER_LOCATION_NAME"
        private const val KEY_LOCATION_LAT = "dralalio.launcher.key.WEATHER_LOCATION_LAT"
        private const val KEY_LOCATION_LONG = "dralalio.launcher.key.WEATHER_LOCATION_LONG"

        private const val KEY_LOCATION_IS_DYNAMIC="dralalio.launcher.key.WEATHER_LOCATION_IS_DYNAMIC"

        /**
         * 1000 × 60 × 15 ms, which is 15 minutes.
         */
        private const val PREVIEW_REFRESH_INTERVAL = (1000 * 60 * 15).toLong()
        private const val CACHE_FILE_NAME = "weather"
        private const val KEY_USE_METRIC = "dralalio.launcher.key.USE_METRIC_UNITS"

        fun useMetric(preferences: SharedPreferences): Boolean {
            // With no stored choice the default follows the locale's country.
            return preferences.getBoolean(KEY_USE_METRIC, isMetricCountry())
        }

        fun formatTemperature(temperature: Float): String {
            // Example: 21.6 rounds to 22, giving "22°"; no unit letter is added.
            return "${temperature.roundToInt()}\u00b0"
        }

        fun toFahrenheit(temperatureC: Float): Float {
            // Example: 24 °C gives 24 × 1.8 + 32 = 75.2 °F.
            return temperatureC * 1.8f + 32f
        }

        private fun isMetricCountry(): Boolean {
            // These three country codes default to Fahrenheit; every other country, including an
            // empty one, defaults to metric.
            return Locale.getDefault().country !in arrayOf("US", "LR", "MM")
        }

        fun iconFor(key: String): Int {
            return when (key) {
                "rain" -> R.drawable.ic_outline_weather_rain
                "snow" -> R.drawable.ic_outline_weather_snow
                "sleet" -> R.drawable.ic_outline_weather_sleet
                "wind" -> R.drawable.ic_outline_weather_windy
                "fog" -> R.drawable.ic_outline_weather_fog
                "cloudy" -> R.drawable.ic_outline_weather_cloudy
                "partly-cloudy-day" -> R.drawable.ic_outline_weather_partly_cloudy
                "partly-cloudy-night" -> R.drawable.ic_outline_weather_partly_cloudy_night
                "clear-day" -> R.drawable.ic_outline_weather_clear
                "clear-night" -> R.drawable.ic_outline_weather_clear_night
                else -> {
                    // An unknown key is logged and gives -1 instead of a drawable id.
                    logThrowable(SwitchCaseException(key))
                    -1
                }
            }
        }

        fun conditionIcon(conditionType: String): Int {
            return when (conditionType) {
                "partly-cloudy-night" -> iconFor("clear-night")
                else -> iconFor(conditionType)
            }
        }

        fun previewList(preferences: SharedPreferences): List<WeatherPreview> {
            val isCelsius = useMetric(preferences)
            // Sample temperatures are given in Celsius and converted when imperial units are set,
            // for example 24 becomes "75°".
            fun previewFromCelsius(conditions: Float, iconType: String): WeatherPreview {
                val temperature = if (isCelsius) conditions else toFahrenheit(conditions)
                return WeatherPreview(
                    formatTemperature(temperature),
                    iconFor(iconType),
                )
            }
            return listOf(
                previewFromCelsius(24f, "clear-day"),
                previewFromCelsius(12f, "clear-night"),
                previewFromCelsius(21f, "partly-cloudy-day"),
                previewFromCelsius(7f, "partly-cloudy-night"),
                previewFromCelsius(18f, "cloudy"),
                previewFromCelsius(16f, "rain"),
                previewFromCelsius(-2f, "snow"),
                previewFromCelsius(0f, "sleet"),
                previewFromCelsius(3f, "fog"),
                previewFromCelsius(12f, "wind"),
            )
        }

        fun locationSummary(host: AppComponent): String {
            val context = host.context
            val locationName =
                    host.preferences.getString(KEY_LOCATION_NAME, null)
                            ?: return context.getString(R.string.pref_weather_location_summary_none)
            // A dynamic location is shown as the automatic label joined with the place name.
            return if (!host.preferences.getBoolean(KEY_LOCATION_IS_DYNAMIC, false)) {
                locationName
            } else {
                host.context.getString(
                    R.string.concatenation_dot,
                    context.getText(R.string.weather_location_automatic),
                    locationName,
                )
            }
        }

        fun isLocationMissing(host: AppComponent): Boolean {
            val provider = host.widgets.weatherProvider
            // False when the navigator has no weather provider, so the warning is shown only for a
            // provider that lacks a location.
            return provider != null && !provider.hasSavedLocation()
        }

        fun formatPrecipitation(probability: Float): String? {
            // Rounds to the nearest ten percent: 0.27 becomes 30 and gives "30%", while 0.23
            // becomes 20 and gives null, as anything under 25 is hidden.
            val rounded = (probability * 10).roundToInt() * 10
            return if (rounded < 25) null else "$rounded%"
        }
    }
}

/**
 * Request code passed to startResolutionForResult and matched in onActivityResultListener.
 */
private const val REQUEST_CHECK_LOCATION_SETTINGS = 5403

// The names this file reaches the component, the location dialog and the update gate by.
private val AppComponent.widgets get() = navigator
/**
 * Maps a 0 to 1 alpha to the 0 to 255 integer range, truncating; 0.7 gives 178.
 */
private fun Drawable.setAlpha(alpha: Float) = setAlpha((alpha * 255).toInt())
private fun UpdateChecker.isBlocked(prefs: PreferenceStore) = checkBlocked(prefs)
private fun MaterialDialog.setNegativeButton(res: Int, onClick: (MaterialDialog) -> Unit) = negativeButton(res, click = onClick)
private fun MaterialDialog.setPositiveButton(res: Int) = positiveButton(res)
