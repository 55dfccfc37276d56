/*
 * Holds parsed weather forecast data and answers what the weather is at a given time. At
 * construction, the current point and the hourly points are merged into one list sorted by
 * timestamp. getPointAt finds the two points around the requested time, interpolatePoint blends
 * them, and getConditionsAt formats the result. setCreatedTimestamp runs
 * WeatherProvider.toFahrenheit over every stored temperature in place unless alreadyMapped is
 * true, so a second call with false maps them again.
 */
package dralalio.launcher.weather

import dralalio.launcher.util.MathUtil
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class WeatherData(
    @SerialName("currently") private val current: HourlyWeatherDataPoint,
    val hourly: WeatherDataPointCollection<HourlyWeatherDataPoint> =
        WeatherDataPointCollection(null, null, emptyList()), val daily: WeatherDataPointCollection<DailyWeatherDataPoint> =
        WeatherDataPointCollection(null, null, emptyList())
) {

    /**
     * Casts each element to HourlyWeatherDataPoint, so sorting a list of any other type throws
     * ClassCastException.
     */
    class TimestampComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int =
            (o1 as HourlyWeatherDataPoint).timestamp.compareTo(
                (o2 as HourlyWeatherDataPoint).timestamp
            )
    }

    @Transient
    var createdTimestamp = 0L
        private set

    /**
     * Sized for the hourly points plus the current one; sorting places the current point in
     * timestamp order among them.
     */
    private val currentAndHourlyWeather = ArrayList<HourlyWeatherDataPoint>(hourly.data.size + 1).apply {
        add(current)
        addAll(hourly.data)
        if (size > 1) {
            sortWith(TimestampComparator())
        }
    }

    private fun interpolatePoint(
        a: HourlyWeatherDataPoint?, c: HourlyWeatherDataPoint, now: Long
    ): HourlyWeatherDataPoint {
        if (a == null) {
            return c
        }
        val tA = a.timestamp
        val tC = c.timestamp
        if (tA == tC) {
            return c
        }
        // Once equal timestamps are handled, a must come strictly before c, and now must lie
        // between them.
        if (tA >= tC) {
            throw IllegalArgumentException("$tA > $tC")
        }
        if (tA > now || now > tC) {
            throw IllegalArgumentException("now ($now) not in between $tA and $tC")
        }

        // Example: a.temperature 10, c.temperature 20 and a weight of 0.25 give a temperature of
        // 12.5, and the icon comes from a because the weight is below 0.5.
        val weight = MathUtil.inverseLerp(tA, tC, now)

        val temp = a.temperature + (c.temperature -
                a.temperature) * weight
        val code = if (weight < 0.5f) a.icon else c.icon
        val wind = a.windSpeed + (c.windSpeed -
                a.windSpeed) * weight

        return HourlyWeatherDataPoint(now / 1000L, code, temp, wind)
    }

    fun getPointAt(now: Long): HourlyWeatherDataPoint? {
        // Points are only given up to 12 hours after the current one and 1 hour after the last hourly one
        return if (now > current.timestamp + 43200000 ||
            (
                currentAndHourlyWeather.isEmpty() || now > currentAndHourlyWeather
                    .last().timestamp + 3600000
                )
        ) {
            null
        } else {
            var last: HourlyWeatherDataPoint? = null
            // The first point later than now is paired with the one before it. If now comes before
            // every point, last is still null and the first point is returned unchanged.
            for (c in currentAndHourlyWeather) {
                last = if (now < c.timestamp) {
                    return interpolatePoint(last, c, now)
                } else {
                    c
                }
            }

            // If now is at or after the last point but within the limits checked above, the last
            // point is returned as is.
            return interpolatePoint(null, currentAndHourlyWeather.last(), now)
        }
    }

    private fun toConditionSummary(dataPoint: HourlyWeatherDataPoint) = WeatherProvider.WeatherPreview(
        WeatherProvider.formatTemperature(
            dataPoint.temperature
        ), dataPoint.icon?.let { WeatherProvider.conditionIcon(it) },
        false
    )

    private fun convertToFahrenheit() {
        current.temperature =
            WeatherProvider.toFahrenheit(
                current.temperature
            )
        for (h in hourly.data) {
            h.temperature = WeatherProvider.toFahrenheit(h.temperature)
        }
        for (d in daily.data) {
            d.temperatureLow =
                WeatherProvider.toFahrenheit(
                    d.temperatureLow
                )
            d.temperatureHigh = WeatherProvider.toFahrenheit(d.temperatureHigh)
        }
    }

    fun setCreatedTimestamp(alreadyMapped: Boolean, timestamp: Long) {
        if (!alreadyMapped) {
            convertToFahrenheit()
        }
        createdTimestamp = timestamp
    }

    /**
     * Gives null whenever getPointAt finds no point for that time.
     */
    fun getConditionsAt(time: Long) = getPointAt(time)?.let(::toConditionSummary)
}
