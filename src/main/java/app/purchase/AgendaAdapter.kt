/*
 * Turns a CalendarDialogModel into the events sheet's list and draws each event row.
 * CalendarDialogAdapter flattens the model once into rows (weather text, an optional hint, then
 * one row per event) and picks the row's layout by whether the row carries an event. Event rows go
 * to EventViewHolder through an AgendaAdapter.EventItem wrapper. Other rows go to a plain text
 * tile. The rows are a snapshot, so changes in the model show only after refresh().
 */
package app.purchase

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.weather.WeatherProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The agenda's rows. */
object AgendaAdapter {
    /** An event as one agenda row. */
    class EventItem(val launcher: AppComponent, val event: DetailedCalendarEvent)
}

/** One agenda row: the event's title, then its time and location; a tap opens it in the calendar. */
class EventViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleView: TextView = view.findViewById(R.id.event_text_primary)
    private val detailView: TextView = view.findViewById(R.id.event_text_secondary)

    fun bind(item: AgendaAdapter.EventItem) {
        val event = item.event
        titleView.text = event.title
        val dot = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(event.displayColor)
            // The dot's 8 dp are turned into pixels, for example 16 px at density 2.0, and used as
            // the drawable's intrinsic size.
            val size = (8 * itemView.resources.displayMetrics.density).toInt()
            setSize(size, size)
        }
        // The relative start slot puts the dot before the title in both left-to-right and
        // right-to-left layouts.
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(dot, null, null, null)
        // The time text depends on the current clock, so a rebind shows fresh times. Empty parts
        // are dropped, so an event with no location shows just its time with no trailing
        // separator.
        detailView.text = listOf(event.timeText(System.currentTimeMillis()), event.location)
            .filter { it.isNotEmpty() }.joinToString(" · ")
        // The clicked view is passed on along with its context.
        itemView.setOnClickListener { event.openInCalendar(it.context, it) }
    }
}

/**
 * The events sheet's list: the hourly and the daily forecast (a row each, when there is weather),
 * a hint while calendar access is missing, then the events.
 */
class CalendarDialogAdapter(
    private val launcher: AppComponent,
    private val context: Context,
    private val model: CalendarDialogModel,
    private val needsPermissionRationale: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A row holds either text (a weather line or the hint) or an event. Whether event is null
     * decides its view type.
     */
    private class Row(val text: CharSequence?, val event: DetailedCalendarEvent?)

    /**
     * Built when the adapter is constructed. The constructor's properties are assigned before this
     * initializer runs.
     */
    private var rows: List<Row> = buildRows()

    private fun buildRows(): List<Row> {
        /**
         * The formatters use the default locale and are made anew on each build.
         */
        val hours = SimpleDateFormat("HH:mm", Locale.getDefault())
        val days = SimpleDateFormat("EEE", Locale.getDefault())
        val rows = ArrayList<Row>()
        if (model.hourlyPoints.isNotEmpty()) {
            // All hourly points join into a single text row separated by three spaces, each
            // written as its HH:mm time plus the formatted temperature.
            rows += Row(model.hourlyPoints.joinToString("   ") {
                hours.format(Date(it.timestamp)) + " " + WeatherProvider.formatTemperature(it.temperature)
            }, null)
        }
        if (model.dailyPoints.isNotEmpty()) {
            // Each daily point is its short weekday name, then the low and the high temperature
            // joined by " / ".
            rows += Row(model.dailyPoints.joinToString("   ") {
                days.format(Date(it.timestamp)) + " " + WeatherProvider.formatTemperature(it.temperatureLow) +
                    " / " + WeatherProvider.formatTemperature(it.temperatureHigh)
            }, null)
        }
        if (!model.enabled) {
            // Which hint is shown depends on needsPermissionRationale, which is fixed at
            // construction.
            rows += Row(context.getText(if (needsPermissionRationale) R.string.dialog_permission_required_calendar_appointments
                else R.string.pref_calendar_home_events_explanation), null)
        }
        model.events.forEach { rows += Row(null, it) }
        return rows
    }

    /** Rebuilds the rows from the model (its events may have loaded since, and times move on). */
    fun refresh() {
        rows = buildRows()
        // A full reset, because a rebuild can change both the number of rows and their kinds.
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    /**
     * 1 marks event rows and 0 marks text rows. onCreateViewHolder relies on the same two values.
     */
    override fun getItemViewType(position: Int) = if (rows[position].event != null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == 1) {
            EventViewHolder(inflater.inflate(R.layout.tile_agenda_event, parent, false))
        } else {
            // An anonymous holder with no fields. onBindViewHolder looks up its text view on each
            // bind.
            object : RecyclerView.ViewHolder(inflater.inflate(R.layout.tile_text_only, parent, false)) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        if (holder is EventViewHolder) {
            // The event is non-null here, because holders are reused only within their view type,
            // and type 1 is given only to rows with an event.
            holder.bind(AgendaAdapter.EventItem(launcher, row.event!!))
        } else {
            holder.itemView.findViewById<TextView>(R.id.header_text_view).text = row.text
        }
    }
}
