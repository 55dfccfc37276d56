package app.purchase

import android.content.ActivityNotFoundException
import android.content.SharedPreferences
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.PermissionHelper
import dralalio.launcher.util.applyTaskFlags
import dralalio.launcher.weather.WeatherProvider

/**
 * Keeps the weather, battery and calendar providers behind the "at a glance" info in step
 * with the purchase state and the settings, and notifies listeners when the info is rebuilt.
 */
class AtAGlanceManager(private val launcher: AppComponent) : PurchaseModel.StateListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private var batteryMonitor: BatteryMonitor? = null

    /** Current weather provider, or null when weather is off. */
    var weatherProvider: WeatherProvider? = null
        private set

    private var calendarProvider: CalendarProvider? = null

    /** Latest snapshot built from the providers. */
    var info: AtAGlanceInfo = AtAGlanceInfo(null, null, null)
        private set

    /**
     * Cached copy of the preference, kept current by onSharedPreferenceChanged so each call
     * doesn't read it again.
     */
    private var calendarOpensDirectly = false

    /**
     * onInfoChanged callbacks must not add or remove listeners, because rebuildInfo iterates this
     * list directly.
     */
    private val listeners: MutableList<AtAGlanceListener> = ArrayList()

    /**
     * A snapshot of everything the at-a-glance info can show. Each field is null
     * when that provider is off or has nothing to report.
     */
    data class AtAGlanceInfo(
        val weather: WeatherProvider.WeatherPreview?,
        val battery: BatteryMonitor.BatteryStatus?,
        val calendarEvent: DetailedCalendarEvent?,
    )

    /** Callback fired when the at-a-glance info is rebuilt. */
    fun interface AtAGlanceListener {
        fun onInfoChanged()
    }

    init {
        calendarOpensDirectly = launcher.preferences()
            .getBoolean("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", false)
        launcher.purchaseModel().byTree(this)
        // The first sync runs before the preference listener is registered, so providers start
        // from the values read here.
        syncProviders()
        launcher.preferences().registerOnSharedPreferenceChangeListener(this)
    }

    /** Shows the events sheet (or its onboarding) when a tap opens the calendar app directly. */
    fun showEventsIfOpensDirectly() {
        if (calendarOpensDirectly) {
            launcher.calendar.showOnboardingIfNeeded(weatherProvider)
        }
    }

    /** Rebuilds [info] from current providers and notifies listeners. */
    fun rebuildInfo() {
        val weather = weatherProvider?.getPreview()
        val battery = batteryMonitor?.status
        val calendar = calendarProvider?.currentEvent()
        info = AtAGlanceInfo(weather, battery, calendar)
        // Callbacks run after info is replaced, so they read the new snapshot. They fire even when
        // the values match the previous one.
        listeners.forEach { it.onInfoChanged() }
    }

    /**
     * Refreshes the weather when [PermissionHelper.hasCalendarAccess] holds; otherwise launches
     * the calendar app when it opens directly, or shows the events sheet (or its onboarding).
     */
    fun openCalendar() {
        if (!PermissionHelper.hasCalendarAccess()) {
            if (calendarOpensDirectly) {
                val intent = launcher.calendar.createViewTimeIntent()
                intent.applyTaskFlags()
                val context = launcher.context()
                // Launch failures are reported rather than thrown. The more specific
                // ActivityNotFoundException must stay before the general Exception catch.
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    ErrorLog.showActivityNotFound(context)
                } catch (e: Exception) {
                    ErrorLog.showError(context, e)
                }
            } else {
                launcher.calendar.showOnboardingIfNeeded(weatherProvider)
            }
            return
        }

        refreshWeather()
    }

    override fun onStateChanged(event: PurchaseModel.WeatherEvent) {
        // Purchase state changed; start or stop the providers to match.
        syncProviders()
    }

    /** Unregisters a previously added listener. */
    fun removeListener(listener: AtAGlanceListener) {
        listeners.remove(listener)
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // Provider toggles trigger a resync. The open-directly key only updates the cached flag,
        // and other keys are ignored.
        when (key) {
            "dralalio.launcher.key.WEATHER_ENABLED",
            "dralalio.launcher.key.SHOW_BATTERY",
            "dralalio.launcher.key.CALENDAR_EVENTS_ENABLED" -> syncProviders()
            "dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY" -> calendarOpensDirectly = launcher.preferences()
                .getBoolean("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", false)
        }
    }

    /** Asks the weather provider to refresh. */
    fun refreshWeather() {
        weatherProvider?.refresh()
    }

    /** Rebuilds the info after a provider changed (the battery level). */
    fun notifyChanged() = rebuildInfo()

    /** Reads the at-a-glance calendar event again (after calendar access was granted). */
    fun refreshCalendar() {
        calendarProvider?.refresh()
    }

    /** Adds a listener notified when the info is rebuilt. */
    fun addListener(listener: AtAGlanceListener) {
        // Duplicates are kept, so a listener added twice is called twice.
        listeners.add(listener)
    }

    /** Starts/stops weather, battery, and calendar providers to match plan + enable settings. */
    fun syncProviders() {
        val isPurchased = launcher.purchaseModel().state.isSubscribed
        val host: LauncherHost = launcher
        val prefs: SharedPreferences = host.preferences()
        // Each feature needs both its setting and an active subscription. A missing setting counts
        // as off.
        val weatherEnabled = prefs.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false) && isPurchased
        val batteryEnabled = prefs.getBoolean("dralalio.launcher.key.SHOW_BATTERY", false) && isPurchased
        val calendarEnabled = prefs.getBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", false) && isPurchased

        var changed = false
        // Acts only when the setting and the provider's presence disagree, so repeated calls with
        // unchanged settings neither recreate providers nor notify listeners.
        if (weatherEnabled != (weatherProvider != null)) {
            weatherProvider = if (weatherEnabled) WeatherProvider(this, launcher) else {
                weatherProvider?.dispose()
                null
            }
            changed = true
        }

        if (batteryEnabled != (batteryMonitor != null)) {
            batteryMonitor = if (batteryEnabled) BatteryMonitor(this, launcher.eventBus, launcher.context()) else {
                batteryMonitor?.detach()
                null
            }
            changed = true
        }

        if (calendarEnabled != (calendarProvider != null)) {
            calendarProvider = if (calendarEnabled) CalendarProvider(this, launcher) else {
                calendarProvider?.stop()
                null
            }
            changed = true
        }

        // Listeners are notified only when at least one provider was started or stopped.
        if (changed) {
            rebuildInfo()
        }
    }
}

// The names this file reaches the component's members by.
private fun AppComponent.preferences(): SharedPreferences = sharedPreferences
private fun AppComponent.purchaseModel(): PurchaseModel = purchaseModel
private fun AppComponent.context() = context
