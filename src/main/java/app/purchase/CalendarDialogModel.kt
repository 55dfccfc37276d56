/*
 * Holds what a calendar dialog shows: weather forecast points and calendar events, all exposed
 * read-only. Construction reads the weather provider synchronously into an hourly list and a daily
 * list. It then launches a coroutine on the given scope that loads events and afterwards passes
 * the model to the callback. Events come from the repository, with a longer day window for
 * subscribers.
 */
package app.purchase

import dralalio.launcher.core.AppComponent
import dralalio.launcher.dialog.BaseDialog
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.NavigationItem
import dralalio.launcher.util.ListUtils
import dralalio.launcher.util.MiscUtils
import dralalio.launcher.weather.DailyWeatherDataPoint
import dralalio.launcher.weather.HourlyWeatherDataPoint
import dralalio.launcher.weather.WeatherData
import dralalio.launcher.weather.WeatherProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar

class CalendarDialogModel(
    private val scope: AppComponent,
    private val repository: CalendarManager,
    val weatherProvider: WeatherProvider?,
    val enabled: Boolean,
    callback: (CalendarDialogModel) -> Unit
) : NavigationItem() {

    var hourlyPoints: List<HourlyWeatherDataPoint> = emptyList()
        private set
    var dailyPoints: List<DailyWeatherDataPoint> = emptyList()
        private set

    var events: List<DetailedCalendarEvent> = emptyList()
        private set

    val isEnabled: Boolean get() = enabled

    /**
     * The weather lists are filled before the constructor returns, but events stay empty until the
     * launched load finishes, so the callback marks when events are ready.
     */
    init {
        refresh()

        scope.launch {
            refreshCalendarEvents()
            callback(this@CalendarDialogModel)
        }
    }

    /**
     * Takes the local midnight of value as from and 24 hours later as to, so 15:00 gives today
     * 00:00 up to tomorrow 00:00. Returns up to three daily points from that midnight on.
     */
    private fun dailyPointsFrom(data: WeatherData, value: Long): List<DailyWeatherDataPoint> {
        val today = Calendar.getInstance()
        today.setTimeInMillis(value)
        MiscUtils.clearTimeOfDay(today)
        val from = today.getTimeInMillis()
        today.add(Calendar.HOUR_OF_DAY, 24)
        val to = today.getTimeInMillis()
        val daily = data.getDaily().getPoints()
        val daily2 = daily.filter { it.getTime() >= from }.take(3).firstOrNull()
        // The forecast is only shown when its first day lies within today
        if (daily2 != null && daily2.getTime() < to) {
            return daily.filter { it.getTime() >= from }.take(3)
        }
        return emptyList()
    }

    /**
     * Starts with the point getPointAt finds for value, then adds up to 12 hourly points strictly
     * after it, 13 at most. The strict comparison keeps that first point from appearing twice; no
     * point found gives an empty list.
     */
    private fun hourlyPointsAfter(data: WeatherData, value: Long): List<HourlyWeatherDataPoint> {
        val pointBefore = data.getPointAt(value) ?: return emptyList()
        return data.getHourly().getPoints()
            .filter { it.getTime() > pointBefore.getTime() }
            .take(12)
            .let {
                ListUtils.prepend(it, pointBefore)
            }
    }

    /**
     * Both lists use the same now, and a missing provider or missing data clears both.
     */
    private fun refresh() {
        val freshData = weatherProvider?.getWeatherData()
        if (freshData == null) {
            this.hourlyPoints = emptyList()
            this.dailyPoints = emptyList()
            return
        }
        val now = System.currentTimeMillis()
        this.hourlyPoints = this.hourlyPointsAfter(freshData, now)
        this.dailyPoints = this.dailyPointsFrom(freshData, now)
    }

    /**
     * A disabled model gets no events; otherwise the repository call runs on Dispatchers.IO and
     * the list is replaced only when that call returns.
     */
    suspend fun refreshCalendarEvents() {
        this.events = if (!this.enabled) {
            emptyList()
        } else {
            // The day offset is 30 with a subscription, otherwise 3.
            val offset = if (scope.purchaseModel.state.isSubscribed) {
                30
            } else {
                3
            }
            withContext(Dispatchers.IO) {
                repository.getEventsForDayOffset(offset)
            }
        }
    }

    override fun createContent(host: DialogHost): BaseDialog<out NavigationItem> =
        CalendarDialog(host, this)

    companion object
}

// The point accessors this file reaches the forecast by.

private fun WeatherData.getDaily() = daily
private fun WeatherData.getHourly() = hourly
private fun <T> dralalio.launcher.weather.WeatherDataPointCollection<T>.getPoints() = data
private fun DailyWeatherDataPoint.getTime() = timestamp
private fun HourlyWeatherDataPoint.getTime() = timestamp
