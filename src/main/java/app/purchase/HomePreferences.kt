/*
 * Builds the "features" settings sub-screen, with nested home-widget, calendar and weather
 * screens, and handles clicks and toggles for many of its entries. buildScreen creates each
 * preference and registers this object as a click interceptor on most of them. It stores a few of
 * them in fields so the update methods and onCheckedChanged can change their summaries or checked
 * state later. Those fields are filled only inside buildScreen, so buildScreen must run before
 * anything reads them. onPreferenceClick dispatches on the preference key: some keys open dialogs
 * or web pages, some refresh launcher views, and several only add the key to settings.changedKeys.
 */
package app.purchase

import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.dialog.ChoiceDialog
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.settings.SettingsPreferences
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.IntentLauncher
import dralalio.launcher.util.isPackageInstalled
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.getDensity
import dralalio.launcher.weather.WeatherProvider

/**
 * One instance is passed to setInterceptor on many preferences below, but it is the
 * checkedChangeListener of just one switch; the other switches report to settings instead.
 */
class HomePreferences(private val settings: SettingsPreferences) :
    Preference.OnPreferenceClickListener,
    TwoStatePreference.OnCheckedChangeListener {

    /**
     * Assigned in buildScreen; calling onCheckedChanged before buildScreen has run would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaPlayerPref: SwitchPreference
    /**
     * Assigned in buildScreen just before updateCalendarSummary runs at the end of that method;
     * calling updateCalendarSummary any earlier throws.
     */
    private lateinit var calendarEventsPref: Preference
    /**
     * The weather preferences are nullable because they are created only on the pro branch of
     * buildScreen; on the other branch they stay null and their update methods do nothing.
     */
    private var temperatureUnitsPref: Preference? = null
    private var weatherLocationPref: Preference? = null
    /**
     * Assigned only when the Sesame app is installed at build time, so syncSesameSwitch
     * throws UninitializedPropertyAccessException otherwise.
     */
    private lateinit var sesamePref: SwitchPreference

    /**
     * Read once from settings.host when the object is constructed and reused by every method
     * below.
     */
    private val launcherCore = settings.host

    override fun onPreferenceClick(
        preference: Preference,
        holder: PreferencesAdapter.PreferenceScreenBinder
    ): Boolean {
        // Each key passed to setInterceptor in buildScreen has a branch here, and any other key
        // throws SwitchCaseException, so a new intercepted preference needs its own branch.
        // Branches that only append to settings.changedKeys leave the real action to whatever
        // later reads that set.
        when (preference.key) {
            "dralalio.launcher.key.SHOW_MOST_USED_APPS" -> launcherCore.backHandler.refreshScreen()
            "KEY_EDIT_MEDIA" -> settings.changedKeys += preference.key
            "KEY_FOLDER_REPLACEMENT" -> IntentLauncher.openWebPage(
                launcherCore.context,
                "https://help.app.example/article/38-folders"
            )
            "key_hidden_apps" -> settings.changedKeys += preference.key
            "key_add_shortcut" -> settings.changedKeys += preference.key
            "key_weather_locked" -> settings.showLocked()
            "key_weather_powered_by" -> IntentLauncher.openLink(
                settings.host.context,
                "https://darksky.net/poweredby/",
                holder.payload()
            )
            "key_widgets" -> settings.changedKeys += preference.key
            "key_temperature_units" -> {
                // The current unit is read before the dialog opens so the selection callback can
                // compare against it.
                val isMetric = WeatherProvider.useMetric(launcherCore.sharedPreferences)

                launcherCore.dialogManager += ChoiceDialog<Boolean>(launcherCore) {
                    setTitleRes(R.string.pref_weather_units)
                    addChoice(true, R.string.weather_unit_metric)
                    addChoice(false, R.string.weather_unit_imperial)
                    // Preselects the stored unit: a true value checks the metric choice, false
                    // checks imperial.
                    setCheckedItemId(isMetric)

                    // Exactly one choice must come back; any other size throws
                    // IllegalArgumentException from require.
                    setOnSelectionChanged { selection ->
                        require(selection.size == 1)

                        val isMetricSelected = selection.first()

                        // Writes only on a real change. For example, if isMetric is true and the
                        // user picks imperial, false is stored under the metric key; picking
                        // metric again writes nothing.
                        if (isMetric != isMetricSelected) {

                            // The androidx edit extension applies the change asynchronously by
                            // default rather than committing it.
                            launcherCore.sharedPreferences.edit {
                                putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", isMetricSelected)
                            }
                        }
                    }
                }
            }
            "key_weather_location" -> settings.navigator.navigate(HomeEvent.OPEN_LOCATION_CHOOSER)
            "dralalio.launcher.key.SHOW_CALENDAR" -> launcherCore.navigator.refreshCalendar()
            "dralalio.launcher.key.CALENDAR_EVENTS_ENABLED" -> launcherCore.calendar.showEventsToggleDialog()
            "KEY_CALENDAR_LOCKED" -> settings.showLocked()
            "KEY_CALENDAR_FILTER" -> {
                // The filter dialog opens only through settings.runIfPro, so it is gated on pro
                // status at click time.
                settings.runIfPro { launcherCore.calendar.showCalendarFilterSelection() }
            }
            "KEY_GESTURE_NAVIGATION" -> {
                // The neutral button opens the gesture-navigation help page; cancel only closes
                // the dialog.
                launcherCore.dialogManager += ConfirmDialog(launcherCore) {
                    setTitleRes(R.string.dialog_gesture_navigation_title)
                    setMessageRes(R.string.dialog_gesture_navigation_message)
                    setNeutralButtonRes(R.string.button_more) {
                        IntentLauncher.openWebPage(
                            context,
                            "https://help.app.example/article/7-gesture-navigation"
                        )
                    }
                    setCancelButtonRes(R.string.button_cancel)
                }
            }
            "dralalio.launcher.key.SHOW_AM_PM",
            "dralalio.launcher.key.SHOW_CLOCK" -> {
                // Clock and AM/PM toggles first rebuild the info area, then refresh the calendar.
                launcherCore.navigator.rebuildInfo()
                launcherCore.navigator.refreshCalendar()
            }
            "KEY_MOVE_HOME_WIDGET" -> settings.changedKeys += preference.key
            "dralalio.launcher.key.SMART_SORT" -> launcherCore.backHandler.refreshScreen()
            else -> throw SwitchCaseException(preference.key)
        }
        // Every handled key reaches this false return; unknown keys have already thrown.
        return false
    }

    /**
     * Does nothing when the weather screen was not built. Otherwise it recomputes the summary from
     * WeatherProvider, and notifyChanged redraws the row.
     */
    fun updateWeatherLocationSummary() {
        weatherLocationPref?.apply {
            summary = WeatherProvider.locationSummary(launcherCore)
            notifyChanged()
        }
    }

    /**
     * Copies sesameSettings.enabled into sesamePref and returns early when they already match,
     * which skips notifyChanged.
     */
    fun syncSesameSwitch() {
        val sesameEnabled = launcherCore.sesame.isIntegrationEnabled()

        // Comparing first avoids a redundant notifyChanged when nothing changed.
        if (sesamePref.checked == sesameEnabled) {
            return // Already in sync
        }
        sesamePref.checked = sesameEnabled
        sesamePref.notifyChanged()
    }

    fun updateCalendarSummary() {
        // A missing value counts as false, so before the events toggle has ever been stored the
        // summary shows the "off" text.
        val contactsEnabled = launcherCore.sharedPreferences.getBoolean(
            "dralalio.launcher.key.CALENDAR_EVENTS_ENABLED",
            false
        )
        // Only the summary text changes here; the preference has no checked state of its own.
        calendarEventsPref.setSummaryRes(
            when (contactsEnabled) {
                true -> R.string.pref_calendar_home_events_on
                false -> R.string.pref_calendar_home_events_off
            }
        )
        calendarEventsPref.notifyChanged()
    }

    /**
     * Re-reads the unit flag through WeatherProvider.useMetric each time, so it shows whatever is
     * currently stored. Like the location summary, it is skipped when the pro weather screen was
     * not built.
     */
    fun updateWeatherUnitsSummary() {
        temperatureUnitsPref?.apply {
            setSummaryRes(
                when (WeatherProvider.useMetric(launcherCore.sharedPreferences)) {
                    true -> R.string.weather_unit_metric
                    false -> R.string.weather_unit_imperial
                }
            )
            notifyChanged()
        }
    }

    /**
     * Builds the whole screen tree inside one builder and attaches it to parent only at the end.
     * The stored preference fields are therefore assigned before the summary updates run at the
     * bottom.
     */
    fun buildScreen(parent: PreferenceScreen.Builder) {
        // Sub-screens get an empty key and persistence disabled; only the preferences inside them
        // carry stored keys.
        PreferenceScreen.Builder(parent, "").apply {
            setTitleRes(R.string.pref_category_features)
            setSummaryRes(R.string.pref_category_features_summary)
            setIconRes(R.drawable.ic_round_star_border_24px)
            setPersistEnabled(false)

            CategoryHeader("KEY_FEATURES_CATEGORY_HOME").apply {
                setTitleRes(R.string.pref_category_features_home)
            }.let { addPreference(it) }

            // The homeWidget label lets the locked weather entry below reach this builder through
            // this@homeWidget, not the Preference receiver of the inner apply.
            PreferenceScreen.Builder(this, "").apply homeWidget@{
                setTitleRes(R.string.pref_category_home_widget)
                setSummaryRes(R.string.pref_category_home_widget_summary)
                setIconRes(R.drawable.ic_outline_at_a_glance_24dp)
                setPersistEnabled(false)
                setKeepContext(true)

                // Pro status is sampled once, while the screen is being built. If the purchase
                // state changes later, the weather layout does not change until buildScreen runs
                // again.
                val isWeatherEnabled = launcherCore.purchaseModel.state.isPro

                PreferenceScreen.Builder(this, "").apply {
                    setTitleRes(R.string.pref_home_widget_calendar)
                    setIconRes(R.drawable.ic_outline_calendar_24dp)
                    setKeepContext(true)
                    setPersistEnabled(false)

                    SwitchPreference("dralalio.launcher.key.SHOW_CALENDAR").apply {
                        setTitleRes(R.string.pref_show_date)
                        setSummaryRes(R.string.pref_calendar_agenda_launch_tip_short)
                        defaultValue = true
                        setInterceptor(this@HomePreferences)
                    }.let { addPreference(it) }

                    // Stored in calendarEventsPref so updateCalendarSummary can rewrite its on/off
                    // summary.
                    Preference("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED").apply {
                        setTitleRes(R.string.pref_calendar_home_events)
                        setBadgeRes(R.string.pro_badge)
                        setIconRes(R.drawable.ic_event_24dp)
                        setInterceptor(this@HomePreferences)
                    }.let {
                        addPreference(it)
                        calendarEventsPref = it
                    }

                    addPreference(
                        Preference("KEY_CALENDAR_FILTER").apply {
                            setTitleRes(R.string.pref_calendar_filter)
                            setBadgeRes(R.string.pro_badge)
                            setIconRes(R.drawable.ic_filter_alt_24px)
                            setInterceptor(this@HomePreferences)
                        }
                    )
                }.let { addPreference(it.build()) }

                // Pro users get a full weather sub-screen. Everyone else gets a single
                // key_weather_locked row whose click calls settings.showLocked.
                if (isWeatherEnabled) {
                    PreferenceScreen.Builder(this, "").apply {
                        setTitleRes(R.string.pref_weather)
                        setIconRes(R.drawable.ic_outline_filter_drama_24dp)
                        setBadgeRes(R.string.pro_badge)
                        setKeepContext(true)
                        setPersistEnabled(false)
                        // KEY_WEATHER_ENABLED
                        SwitchPreference("dralalio.launcher.key.WEATHER_ENABLED").apply {
                            setTitleRes(R.string.pref_weather)
                            // The weather toggle reports to settings, so onCheckedChanged in this
                            // class never sees it.
                            checkedChangeListener = settings
                        }.let { addPreference(it) }
                        // KEY_WEATHER_LOCATION
                        Preference("key_weather_location").apply {
                            setTitleRes(R.string.pref_weather_location)
                            setIconRes(R.drawable.ic_outline_location_on_24px)
                            setInterceptor(this@HomePreferences)
                        }.let {
                            addPreference(it)
                            weatherLocationPref = it
                        }

                        Preference("key_temperature_units").apply {
                            setTitleRes(R.string.pref_weather_units)
                            setInterceptor(this@HomePreferences)
                            setIconRes(R.drawable.ic_straighten_24px)
                            // The units row depends on the weather switch, so it follows that
                            // switch's state.
                            setDependency("dralalio.launcher.key.WEATHER_ENABLED")
                        }.let {
                            addPreference(it)
                            temperatureUnitsPref = it
                        }
                        // KEY_WEATHER_POWERED_BY
                        ImagePreference("key_weather_powered_by").apply {
                            imageRes = R.mipmap.powered_by_dark_sky
                            // Caps the image at 36 density-independent pixels. For example,
                            // density 2.625 gives 94.5, and toInt truncates that to 94 px.
                            maxImageHeight = (36 * getDensity(settings.host.context)).toInt()
                            setInterceptor(this@HomePreferences)
                        }.let { addPreference(it) }
                    }.let { addPreference(it.build()) }
                } else {
                    // The locked placeholder shares the weather title, icon and badge, so it
                    // occupies the same spot as the pro sub-screen.
                    Preference("key_weather_locked").apply {
                        setTitleRes(R.string.pref_weather)
                        setIconRes(R.drawable.ic_outline_filter_drama_24dp)
                        setBadgeRes(R.string.pro_badge)
                        this@homeWidget.setKeepContext(true)
                        setInterceptor(this@HomePreferences)
                    }.let { addPreference(it) }
                }

                // KEY_SHOW_BATTERY
                SwitchPreference("dralalio.launcher.key.SHOW_BATTERY").apply {
                    setTitleRes(R.string.pref_show_battery)
                    setBadgeRes(R.string.pro_badge)
                    setIconRes(R.drawable.ic_outline_battery_24dp)
                    // Battery changes go to settings, not to onCheckedChanged here.
                    checkedChangeListener = settings
                }.let { addPreference(it) }
                // KEY_WIDGETS
                addPreference(
                    Preference("key_widgets").apply {
                        setTitleRes(R.string.pref_widgets)
                        setIconRes(R.drawable.ic_outline_widgets_24px)
                        setInterceptor(this@HomePreferences)
                    }
                )
                // KEY_SHOW_MEDIA_PLAYER
                SwitchPreference("dralalio.launcher.key.SHOW_MEDIA_PLAYER").apply {
                    // Defaults to shown until the user changes it.
                    defaultValue = true
                    setTitleRes(R.string.pref_media_player)
                    setSummaryRes(R.string.pref_media_player_summary)
                    disabledSummaryRes = R.string.pref_media_player_summary_disabled
                    setIconRes(R.drawable.ic_outline_play_circle_24dp)
                    // Depends on the notification-dots key. onCheckedChanged also pushes that
                    // switch's value into this preference directly.
                    setDependency("dralalio.launcher.key.NOTIFICATION_DOTS")
                }.let {
                    addPreference(it)
                    // Kept so onCheckedChanged can reach it when notification dots change.
                    mediaPlayerPref = it
                }

                // KEY_SHOW_CLOCK
                SwitchPreference("dralalio.launcher.key.SHOW_CLOCK").apply {
                    setTitleRes(R.string.pref_show_clock)
                    defaultValue = true
                    setInterceptor(this@HomePreferences)
                }.let { addPreference(it) }

                // Clicking only records KEY_MOVE_HOME_WIDGET in settings.changedKeys.
                Preference("KEY_MOVE_HOME_WIDGET").apply {
                    setTitleRes(R.string.pref_move_home_widget)
                    setInterceptor(this@HomePreferences)
                }.let { addPreference(it) }
            }.let { addPreference(it.build()) }

            // KEY_EDIT_MEDIA
            Preference("KEY_EDIT_MEDIA").apply {
                setTitleRes(R.string.category_music_v2)
                setSummaryRes(R.string.app_options_music_summary)
                setIconRes(R.drawable.ic_outline_music_note_24px)
                setBadgeRes(R.string.pro_badge)
                setInterceptor(this@HomePreferences)
            }.let { addPreference(it) }

            // KEY_SHOW_MOST_USED_APPS
            SwitchPreference("dralalio.launcher.key.SHOW_MOST_USED_APPS").apply {
                // Defaults to on; a click refreshes the screen through backHandler.
                defaultValue = true
                setTitleRes(R.string.pref_show_most_used)
                setSummaryRes(R.string.app_options_suggestions_add_summary)
                setIconRes(R.drawable.ic_outline_clock_24dp)
                setInterceptor(this@HomePreferences)
            }.let { addPreference(it) }

            // KEY_GOOGLE_BUTTON
            SwitchPreference("dralalio.launcher.key.GOOGLE_BUTTON").apply {
                setTitleRes(R.string.pref_google_button)
                setSummaryRes(R.string.pref_google_button_summary)
                // The search-button switch reports its changes to settings.
                checkedChangeListener = settings
            }.let { addPreference(it) }

            // KEY_HOME_SEARCH
            SwitchPreference("dralalio.launcher.key.HOME_SEARCH").apply {
                // Neither an interceptor nor a checkedChangeListener is set here, so clicks never
                // reach this class.
                setTitleRes(R.string.pref_home_search)
            }.let { addPreference(it) }

            CategoryHeader("KEY_FEATURES_CATEGORY_GENERAL").apply {
                setTitleRes(R.string.pref_category_features_misc)
            }.let { addPreference(it) }

            // KEY_NOTIFICATION_DOTS
            SwitchPreference("dralalio.launcher.key.NOTIFICATION_DOTS").apply {
                // Defaults to on, matching the media player switch that depends on it.
                defaultValue = true
                setTitleRes(R.string.pref_notifications)
                setIconRes(R.drawable.ic_outline_message_24dp)
                // This is the only preference that passes this class as its checkedChangeListener;
                // the others pass settings. That is why onCheckedChanged handles only this key.
                checkedChangeListener = this@HomePreferences
            }.let { addPreference(it) }

            // KEY_HIDDEN_APPS
            addPreference(
                Preference("key_hidden_apps").apply {
                    setTitleRes(R.string.category_blacklist)
                    setIconRes(R.drawable.ic_outline_eye_crossed_24dp)
                    setInterceptor(this@HomePreferences)
                }
            )

            // KEY_ADD_SHORTCUT
            addPreference(
                Preference("key_add_shortcut").apply {
                    setTitleRes(R.string.pref_add_shortcut)
                    setIconRes(R.drawable.ic_outline_link_24dp)
                    setInterceptor(this@HomePreferences)
                }
            )

            // FEATURE: Lock screen
            if (FeatureFlags.isLockScreenSupported) {
                // Added only when FeatureFlags.isLockScreenSupported is true.
                SwitchPreference("dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED").apply {
                    setTitleRes(R.string.pref_lock_screen_implementation)
                    // The base summary. When FeatureFlags.isLockScreenSupported is false, the root-required
                    // text is placed in front of it through the concatenation_dot format.
                    var summary =
                        launcherCore.context.getString(R.string.pref_lock_screen_implementation_summary)

                    if (!FeatureFlags.isLockScreenSupported) {
                        summary = launcherCore.context.getString(
                            R.string.concatenation_dot,
                            launcherCore.context.getString(R.string.root_required),
                            summary
                        )
                    }

                    this.summary = summary
                    setIconRes(R.drawable.ic_outline_power_settings_24dp)
                    setBadgeRes(R.string.pro_badge)
                    checkedChangeListener = settings
                }.let { addPreference(it) }
            }

            // KEY_SESAME
            if (isPackageInstalled(launcherCore.context.packageManager, "ninja.sesame.app.edge")) {
                // Added only when the package named in the isPackageInstalled check is present. If
                // it is missing, sesamePref is never assigned.
                SwitchPreference("KEY_SESAME").apply {
                    setTitleRes(R.string.pref_sesame_integration)
                    setSummaryRes(R.string.pref_sesame_integration_summary)
                    setIconRes(R.drawable.ic_outline_sesame_24dp)
                    checkedChangeListener = settings
                    // With persistence off, the switch does not store its own value under
                    // KEY_SESAME; its state comes from isIntegrationEnabled.
                    persistent = false
                    // Starts from sesameSettings.enabled. syncSesameSwitch realigns it later if
                    // that setting changes.
                    defaultValue = launcherCore.sesame.isIntegrationEnabled()
                    setBadgeRes(R.string.pro_badge)
                }.let {
                    addPreference(it)
                    sesamePref = it
                }
            }

            // KEY_SMART_SORT
            SwitchPreference("dralalio.launcher.key.SMART_SORT").apply {
                defaultValue = true
                setTitleRes(R.string.pref_smart_sort)
                setSummaryRes(R.string.pref_smart_sort_summary)
                setInterceptor(this@HomePreferences)
            }.let { addPreference(it) }

            CategoryHeader("KEY_FEATURES_CATEGORY_TIPS").apply {
                setTitleRes(R.string.pref_tips)
            }.let { addPreference(it) }

            // The gesture-navigation tip appears only when FeatureFlags.gestureNavigationEnabled
            // is set.
            if (FeatureFlags.gestureNavigationEnabled) {
                Preference("KEY_GESTURE_NAVIGATION").apply {
                    setTitleRes(R.string.dialog_gesture_navigation_title)
                    setIconRes(R.drawable.ic_touch_app_24dp)
                    setInterceptor(this@HomePreferences)
                }.let { addPreference(it) }
            }

            // Always present; clicking opens the folders help page.
            Preference("KEY_FOLDER_REPLACEMENT").apply {
                setTitleRes(R.string.dialog_folder_replacement_title)
                setIconRes(R.drawable.ic_folder_24dp)
                setInterceptor(this@HomePreferences)
            }.let { addPreference(it) }

            // Runs after every preference in this screen exists, so the initial summaries match
            // the stored values. The two weather calls do nothing when the locked branch was
            // taken.
            updateWeatherUnitsSummary()
            updateWeatherLocationSummary()
            updateCalendarSummary()
        }.let { parent.addPreference(it.build()) }
    }

    override fun onCheckedChanged(
        preference: TwoStatePreference,
        holder: PreferencesAdapter.PreferenceScreenBinder?,
        value: Boolean
    ): Boolean {
        // Mirrors the notification-dots value straight into the media player switch. For example,
        // turning dots off unchecks the media player switch in the same step; any other key throws
        // SwitchCaseException.
        when (preference.key) {
            "dralalio.launcher.key.NOTIFICATION_DOTS" -> mediaPlayerPref.checked = value
            else -> throw SwitchCaseException(preference.key)
        }

        // Returns true once the media player switch has been updated.
        return true
    }
}
