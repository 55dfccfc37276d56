/*
 * A fixed launcher tile that shows the clock, the date, the weather, the battery level and the
 * current calendar event. The constructor finds the views and passes the tappable ones to the
 * callbacks. It hides the clock and date according to preferences and binds once. It then follows
 * navigator updates while the view is attached. bindData compares the navigator's info with
 * lastData and touches only the views whose part changed. The event lines are also redrawn on
 * every bind while the event is active. Touches are forwarded to the wallpaper without being
 * consumed.
 */
package app.purchase

import android.app.WallpaperManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent

class ClockTile(appComponent: AppComponent,
                callbacks: TileCallbacks,
                parent: ViewGroup)
    : ItemAdapter.TileViewHolder(appComponent,
        callbacks,
        LayoutInflater.from(parent.context).inflate(R.layout.tile_clock, parent, false)) {

    val clockView: TextView = itemView.findViewById(R.id.clock)
    val dateView: TextView = itemView.findViewById(R.id.date)
    private val weatherIcon: ImageView = itemView.findViewById(R.id.weather_icon)
    private val weatherTemperature: TextView = itemView.findViewById(R.id.weather_temperature)
    private val batteryView: TextView = itemView.findViewById(R.id.battery_text)
    val eventPrimaryView: TextView = itemView.findViewById(R.id.event_text_primary)
    private val eventSecondaryView: TextView = itemView.findViewById(R.id.event_text_secondary)
    val agendaContainer: View = itemView.findViewById(R.id.agenda_container)

    /**
     * Read once at construction, so a later preference change shows only on a newly built tile.
     */
    private val showClock = appComponent.preferences.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)
    /**
     * Nullable because the layout may lack this view; the ?.let below then registers nothing for
     * it.
     */
    private val weatherButton: View? = itemView.findViewById(R.id.weather_button)

    /**
     * Null before the first bind. A part that is null in the first data then counts as unchanged,
     * and its views keep their layout visibility.
     */
    private var lastData: AtAGlanceManager.AtAGlanceInfo? = null

    init {
        callbacks.onItemClick(this, clockView)
        callbacks.onItemClick(this, dateView)
        weatherButton?.let {
            callbacks.onItemClick(this, it)
            callbacks.onItemLongClick(this, it)
        }
        callbacks.onItemClick(this, agendaContainer)
        callbacks.onItemLongClick(this, agendaContainer)

        clockView.visibility = if (showClock) View.VISIBLE else View.GONE
        // Like SHOW_CLOCK, this preference is read only once.
        dateView.visibility = if (appComponent.preferences.getBoolean("dralalio.launcher.key.SHOW_CALENDAR", true)) View.VISIBLE else View.GONE

        bindData()
        // The tile follows the at-a-glance info (weather, battery, event) while it is on screen.
        val infoListener = AtAGlanceManager.AtAGlanceListener { bindData() }
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // The listener is added on attach and removed on detach, so updates reach the tile
            // only while it is in a window. Re-attaching adds it again.
            override fun onViewAttachedToWindow(v: View) = appComponent.navigator.addListener(infoListener)
            override fun onViewDetachedFromWindow(v: View) = appComponent.navigator.removeListener(infoListener)
        })

        itemView.setOnTouchListener(TapListener(appComponent))
    }

    fun isFixedTile(): Boolean {
        return true
    }

    // The names AgendaClockItem reaches the tile's views by.
    fun titleView() = clockView
    fun subtitleView() = dateView
    fun extraView() = eventPrimaryView
    fun contentView() = agendaContainer
    fun updateViews() = bindData()

    fun bindData() {
        val data = host.navigator.info

        val lastEvent = lastData?.calendarEvent
        val event = data.calendarEvent
        val now = System.currentTimeMillis()
        // The first half catches a new or vanished event. The second half redraws an unchanged
        // event while it is active, because its second line is computed from now.
        if (lastEvent != event || event?.isActiveAt(now) == true) {
            eventPrimaryView.apply {
                val eventText = event?.title
                if (!eventText.isNullOrEmpty()) {
                    visibility = View.VISIBLE
                    text = eventText
                } else {
                    visibility = View.GONE
                }
            }
            eventSecondaryView.apply {
                val eventText = event?.timeText(now)
                if (!eventText.isNullOrEmpty()) {
                    visibility = View.VISIBLE
                    text = eventText
                } else {
                    visibility = View.GONE
                }
            }
        }

        // Weather and battery are checked only when the whole info differs, while the event block
        // above runs regardless of this test.
        if (lastData != data) {
            val lastWeather = lastData?.weather
            val weather = data.weather
            if (lastWeather != weather) {
                weatherTemperature.apply {
                    val temp = weather?.temperature
                    if (!temp.isNullOrEmpty()) {
                        visibility = View.VISIBLE
                        text = temp
                    } else {
                        visibility = View.GONE
                    }
                }
                weatherIcon.apply {
                    // The icon is shown for any non-null weather, even if its temperature text is
                    // empty.
                    visibility = if (weather != null) View.VISIBLE else View.GONE
                    findViewById<AppCompatImageView>(R.id.weather_icon)
                            .setImageDrawable(weather?.icon(itemView.context))
                }
            }
            val lastBattery = lastData?.battery
            val battery = data.battery
            if (lastBattery != battery) {
                batteryView.apply {
                    val percentage = battery?.percentage
                    if (!percentage.isNullOrEmpty()) {
                        visibility = View.VISIBLE
                        text = percentage
                    } else {
                        visibility = View.GONE
                    }
                }
            }
            // Stored only after a change, so an equal info object leaves the previous reference in
            // place.
            lastData = data
        }
    }

    override fun toString() = "DgvlzxaLevE4U1sIb5RB{${super.toString()}}"

    // Forwards a finished tap on the tile to the wallpaper as a tap at its screen position.
    private class TapListener(private val appComponent: AppComponent) : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                // The screen point is the view's origin plus the pointer offset: a view at (100,
                // 400) tapped at (20, 30) gives (120, 430).
                val location = intArrayOf(0, 0)
                v.getLocationOnScreen(location)
                val actionIndex = event.actionIndex
                location[0] += event.getX(actionIndex).toInt()
                location[1] += event.getY(actionIndex).toInt()
                // A tap on the wallpaper goes to the live wallpaper as its tap command.
                v.windowToken?.let {
                    WallpaperManager.getInstance(v.context).sendWallpaperCommand(it,
                            WallpaperManager.COMMAND_TAP, location[0], location[1], 0, null)
                }
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false
        }
    }
}
