/*
 * Keeps the current at-a-glance calendar event. It registers for ticks when created and loads once
 * at once. A tick past the deadline starts a new load, which cancels the previous one. Only a
 * changed result is stored and triggers manager.rebuildInfo(). stop() undoes the registration and
 * cancels any running load.
 */
package app.purchase

import dralalio.launcher.core.AppComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The at-a-glance calendar: on each tick (at most every 5 minutes) it reads today's remaining
 * events and keeps the first one that has not ended; the manager rebuilds its info on a change.
 */
class CalendarProvider(private val manager: AtAGlanceManager, private val launcher: AppComponent) : EventBus.TickListener {
    private var event: DetailedCalendarEvent? = null
    private var nextCheck = 0L
    private var job: Job? = null

    init {
        launcher.eventBus.addTickListener(this)
        // The first load starts during construction, without waiting for a tick.
        refresh()
    }

    fun currentEvent(): DetailedCalendarEvent? = event

    fun refresh() {
        // The next deadline is set before the load starts, so ticks arriving meanwhile do not
        // start it again.
        nextCheck = System.currentTimeMillis() + CHECK_INTERVAL
        // Only the newest load can store its result.
        job?.cancel()
        job = launcher.launch {
            val now = System.currentTimeMillis()
            // The calendar query runs on the IO dispatcher, and the comparison below runs back in
            // the launcher's scope.
            val next = withContext(Dispatchers.IO) {
                // Takes the first event that is not all-day and has not ended. An event ending at
                // 10:00 is skipped at 10:05.
                launcher.calendar.getEventsForDayOffset(1).firstOrNull { !it.allDay && it.endTime > now }
            }
            // The comparison uses equals, so an equal result leaves the manager alone.
            if (next != event) {
                event = next
                manager.rebuildInfo()
            }
        }
    }

    override fun onTick(timeMillis: Long) {
        // A refresh at 12:00 sets the deadline to 12:05, and earlier ticks are ignored.
        if (timeMillis >= nextCheck) refresh()
    }

    override fun onReset() {
        // A zero deadline makes the very next tick refresh.
        nextCheck = 0L
    }

    fun stop() {
        job?.cancel()
        launcher.eventBus.removeTickListener(this)
    }

    companion object {
        /**
         * Five minutes, in milliseconds (300000).
         */
        private const val CHECK_INTERVAL = 5 * 60 * 1000L
    }
}
