/*
 * Builds the forecast URL from a latitude, a longitude and the device language, makes one blocking
 * HTTP GET, and returns the body as text or null.
 */
package dralalio.launcher.weather

import dralalio.launcher.util.UpdateChecker
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/** Dark Sky's forecast request (Celsius, km/h; WeatherData converts for imperial units). */
private const val FORECAST_URL = "https://api.darksky.net/forecast/%s,%s?units=ca&exclude=minutely,alerts,flags&lang=%s"

/**
 * Fetches the forecast JSON for a position; blocks, so callers run it on Dispatchers.IO. Any
 * network failure or non-200 answer gives null, and the provider keeps its current data.
 */
fun UpdateChecker.fetchWeather(latitude: Float, longitude: Float): String? {
    // %s formats each Float with its own toString, so the coordinates keep a dot whatever the
    // locale. The language is the default locale's code, such as "de".
    val url = URL(String.format(Locale.ROOT, FORECAST_URL, latitude, longitude, Locale.getDefault().language))
    return try {
        val connection = url.openConnection() as HttpURLConnection
        try {
            // Each limit is 15 seconds. A timeout raises a subclass of IOException, so it also
            // ends in null below.
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            // Reading responseCode sends the request if it has not been sent yet. Only a 200
            // answer yields a body.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                null
            } else {
                // The whole body is read into one String, and the reader is closed even when the
                // read throws.
                connection.inputStream.bufferedReader().use { it.readText() }
            }
        } finally {
            // Runs whether the read succeeded or not, so the connection is always released before
            // the result is returned.
            connection.disconnect()
        }
    } catch (e: IOException) {
        null
    }
}
