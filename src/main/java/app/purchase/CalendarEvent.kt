/*
 * Holds one calendar event's title, times and day range, and opens that event in the system
 * calendar. The constructor shifts all-day begin and end times by timeOffset. openInCalendar
 * shifts them back and builds a VIEW intent on the event's content URI, with begin and end extras.
 * It then hands the intent to IndexUtils.launch, adding launch options and screen bounds when a
 * source view is given. equals and hashCode read the same four fields, so equal events hash alike.
 */
package app.purchase

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.CalendarContract
import android.view.View
import dralalio.launcher.util.IndexUtils
import dralalio.launcher.util.LauncherUtils
import dralalio.launcher.util.MiscUtils
import dralalio.launcher.util.getBoundsOnScreen

open class CalendarEvent(
    val eventId: Long,
    val title: String,
    begin: Long,
    end: Long,
    val startDay: Int,
    val endDay: Int,
    val allDay: Boolean,
    private val timeOffset: Int
) {
    /**
     * All-day times are stored minus timeOffset, for example begin 86400000 with offset 3600000
     * gives 82800000. openInCalendar adds the offset back.
     */
    val beginTime: Long = if (allDay) begin - timeOffset else begin

    /**
     * The same shift as beginTime, so an all-day span keeps its length: end 172800000 with offset
     * 3600000 gives 169200000.
     */
    val endTime: Long = if (allDay) end - timeOffset else end

    /**
     * For example, end day 5 and start day 2 give a span of 3.
     */
    val daySpan: Int = endDay - startDay

    fun openInCalendar(context: Context?, view: View?) {
        val uri: Uri = CalendarContract.Events.CONTENT_URI
        // The row id is appended to the events URI, so id 42 yields a URI ending in /42.
        val withAppendedId: Uri = ContentUris.withAppendedId(uri, eventId)
        val intent = Intent("android.intent.action.VIEW")
        intent.data = withAppendedId
        var beginTime: Long = this.beginTime
        // The offset removed at construction is added back before the times go to the calendar.
        if (allDay) {
            beginTime += timeOffset
        }
        var endTime: Long = this.endTime
        if (allDay) {
            endTime += timeOffset
        }
        if (allDay) {
            // The allDay extra is set only for all-day events and is left absent otherwise.
            intent.putExtra("allDay", true)
        }
        intent.putExtra("beginTime", beginTime)
        intent.putExtra("endTime", endTime)
        MiscUtils.applyTaskFlags(intent)
        // With no view, both the options bundle and the bounds are null.
        IndexUtils.launch(context, intent, if (view != null) LauncherUtils.getBundleFor(view) else null,
            view?.let { getBoundsOnScreen(it) })
    }

    /**
     * Only title, beginTime, endTime and allDay are compared, so events that differ in eventId,
     * startDay or endDay can still be equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CalendarEvent) {
            return false
        }
        val title2: String = title
        val calendarEvent: CalendarEvent = other
        if (title2 != calendarEvent.title) {
            return false
        }
        if (beginTime != calendarEvent.beginTime) {
            return false
        }
        if (endTime != calendarEvent.endTime) {
            return false
        }
        return allDay == calendarEvent.allDay
    }

    override fun hashCode(): Int {
        return (((((title.hashCode() * 31) + beginTime.hashCode())) * 31 + endTime.hashCode()) * 31 + allDay.hashCode())
    }
}
