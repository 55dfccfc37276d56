/*
 * Serializable models for the forecast's hourly and daily data. Each point keeps the raw `time` in
 * seconds privately and exposes it as milliseconds. WeatherDataPointCollection wraps a list of
 * either point type together with its summary and icon. Only `time` has no default, so decoding
 * fails for a point that lacks it; any other missing field falls back to null or 0.
 */
package dralalio.launcher.weather

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One hourly (or "currently") point of the Dark-Sky-shaped forecast; `time` is in seconds. */
@Serializable
class HourlyWeatherDataPoint(
    @SerialName("time") private val time: Long,
    val icon: String? = null,
    var temperature: Float = 0f,
    val windSpeed: Float = 0f,
    val precipProbability: Float = 0f,
) {
    /** The point's time in milliseconds. */
    val timestamp: Long get() = time * 1000L
}

/** One daily point of the forecast; `time` is in seconds. */
@Serializable
class DailyWeatherDataPoint(
    @SerialName("time") private val time: Long,
    val icon: String? = null,
    var temperatureLow: Float = 0f,
    var temperatureHigh: Float = 0f,
    val precipProbability: Float = 0f,
) {
    /**
     * Same seconds-to-milliseconds step as the hourly point: time 90 gives 90_000.
     */
    val timestamp: Long get() = time * 1000L
}

/** The `hourly` and `daily` blocks: a summary, an icon and the points. */
@Serializable
class WeatherDataPointCollection<T>(
    val summary: String? = null,
    val icon: String? = null,
    val data: List<T> = emptyList(),
)
