/*
 * Reacts to taps and long presses on the clock tile and records where its text starts after each
 * bind. onClick dispatches on the tapped view's id. The agenda area goes to the navigator. The
 * clock and date start system intents carrying launch flags and the view's screen bounds. The
 * weather button opens a forecast dialog only when the weather setting is on and a provider
 * exists. bind refreshes the ClockTile's views before reading their positions into topPadding.
 */
package app.purchase

import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.AlarmClock
import android.view.View
import android.content.SharedPreferences
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.applyLaunchFlags
import dralalio.launcher.util.getBoundsOnScreen
import dralalio.launcher.weather.WeatherProvider

class AgendaClockItem(appComponent: AppComponent,
                      private val secondary: Boolean,
                      position: Int
) : ListItem(appComponent, 2, 34359738369L), HsiItem, DraggableItem {

    var position: Int = position
        private set

    /** Space between the top of the first visible row and the bottom of the item, from the last bind. */
    var topPadding: Int = 0
        private set

    override fun onClick(viewHolder: ItemAdapter.TileViewHolder, view: View) {
        // The base click handling runs first for every view, including ids this method ignores.
        super.onClick(viewHolder, view)

        when (view.id) {
            R.id.agenda_container -> {
                component().homeWidgets().onAgendaClick()
            }

            R.id.clock -> {
                val alarmIntent = Intent(AlarmClock.ACTION_SHOW_ALARMS)

                alarmIntent.applyLaunchFlags()
                // Source bounds hand the launched activity the tapped view's rectangle on screen.
                alarmIntent.setSourceBounds(getBoundsOnScreen(view))

                val context = component().context()

                try {
                    context.startActivity(alarmIntent)
                } catch (e: ActivityNotFoundException) {
                    ErrorLog.showActivityNotFound(context)
                } catch (e: Exception) {
                    ErrorLog.showError(context, e)
                }
            }

            R.id.date -> {
                val builder = component().calendar.createViewTimeIntent()
                builder.applyLaunchFlags()
                builder.setSourceBounds(getBoundsOnScreen(view))

                val context = component().context()

                try {
                    context.startActivity(builder)
                } catch (e: ActivityNotFoundException) {
                    ErrorLog.showActivityNotFound(context)
                } catch (e: Exception) {
                    ErrorLog.showError(context, e)
                }
            }

            R.id.weather_button -> {
                // The switch reads as off when the key was never stored, and then the tap does
                // nothing.
                if (component().preferences().weatherPreferences().isEnabled()) {
                    val weather = component().homeWidgets().currentWeather()
                    if (weather == null) {
                        // With no provider, the item's toString value is logged as the tag, and
                        // the tap ends with no dialog and no analytics event.
                        ErrorLog.logMissing(tag())
                        return
                    }

                    component().dialogManager.show(forecastSheet(component(), weather, view))
                    component().analytics().logEvent("opened_weather_forecast")
                }
            }
        }
    }

    override fun onLongClick(viewHolder: ItemAdapter.TileViewHolder, view: View): Boolean {
        when (view.id) {
            R.id.agenda_container -> {
                component().homeWidgets().onAgendaLongClick()
                return true
            }
        }

        // Long presses on the clock, date or weather button return false, so they are not
        // consumed.
        return false
    }

    override fun bind(viewHolder: ItemAdapter.TileViewHolder) {
        super.bind(viewHolder)

        // The visibilities and offsets below are read after updateViews, so they reflect whatever
        // it set.
        val holder = viewHolder as ClockTile

        holder.updateViews()

        val hasTitle = holder.titleView().visibility == View.VISIBLE

        var padding = 0

        // Example: an item 200 pixels tall with a visible title at top 40 gives 160. With no
        // title, the content view's top is used if the subtitle or extra view shows. With none of
        // them visible, the padding stays 0.
        if (hasTitle) {
            padding = viewHolder.itemView.height - holder.titleView().top
        } else if (holder.subtitleView().visibility == View.VISIBLE
                || holder.extraView().visibility == View.VISIBLE) {
            padding = viewHolder.itemView.height - holder.contentView().top
        }

        topPadding = padding
    }

    override val type: WidgetType
        get() = if (secondary) WidgetType.CLOCK_SECONDARY else WidgetType.CLOCK

    /** The home widget's row is dragged past the clock to swap them. */
    override fun isDraggable() = true

    override fun equals(other: Any?): Boolean {
        // Any two instances compare equal, whatever their position or secondary flag.
        return other is AgendaClockItem
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun toString(): String {
        return "DgvlzxaVQN0"
    }
}

// The names this file reaches the component and the at-a-glance manager by.
private fun ListItem.tag() = toString()
private fun AppComponent.homeWidgets() = navigator
private fun AppComponent.context() = context
private fun AppComponent.analytics() = eventLogger
private fun AppComponent.preferences(): SharedPreferences = sharedPreferences
private fun SharedPreferences.weatherPreferences() = WeatherSwitch(this)
private fun AtAGlanceManager.onAgendaClick() = openCalendar()
private fun AtAGlanceManager.onAgendaLongClick() = showEventsIfOpensDirectly()
private fun AtAGlanceManager.currentWeather() = weatherProvider

/** The weather switch of the settings. */
private class WeatherSwitch(private val preferences: SharedPreferences) {
    fun isEnabled() = preferences.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false)
}

/** The weather forecast popup: the agenda sheet with the hourly and daily weather. */
private fun forecastSheet(component: AppComponent, weather: WeatherProvider, anchor: View) =
    CalendarDialogModel(component, component.calendar, weather, component.permissions.hasCalendarPermission()) {}
