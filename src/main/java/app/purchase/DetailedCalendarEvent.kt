/*
 * Adds a location, a display colour and two time helpers to a calendar event; timeText picks its
 * text from isActiveAt.
 */
package app.purchase

import java.text.DateFormat
import java.util.Date

/**
 * A calendar instance with its location and display colour, as the agenda, the clock tile and the
 * events sheet show it. The CalendarEvent fields hold begin, end, start day and end day.
 */
class DetailedCalendarEvent(
    eventId: Long,
    title: String,
    begin: Long,
    end: Long,
    startDay: Int,
    endDay: Int,
    allDay: Boolean,
    val location: String,
    val displayColor: Int,
    timeOffset: Int,
) : CalendarEvent(eventId, title, begin, end, startDay, endDay, allDay, timeOffset) {

    /** True from the event's begin until its end. */
    fun isActiveAt(now: Long): Boolean = now in beginTime until endTime

    /** The begin time ("9:30 AM"), or the end time while the event runs; empty for all-day events. */
    fun timeText(now: Long): String {
        if (allDay) return ""
        // A new formatter is created on each call, using the default locale.
        val format = DateFormat.getTimeInstance(DateFormat.SHORT)
        // isActiveAt uses a half-open range: with begin 1000 and end 2000, 1999 shows the dash and
        // the end time, while 2000 shows the begin time again.
        return if (isActiveAt(now)) "– " + format.format(Date(endTime)) else format.format(Date(beginTime))
    }
}
