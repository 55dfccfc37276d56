/*
 * Builds the launcher's settings screen from four section builders plus a Pro entry and a help
 * entry, and routes what happens on that screen back to those sections or to services on the host.
 * Clicks arrive in onPreferenceClick, switch toggles in onCheckedChanged, and stored-value changes
 * in onSharedPreferenceChanged, which refreshes the matching section's summaries. Pro-only actions
 * go through runIfPro; without Pro, they set navigator.result to request the upgrade screen.
 * Construction registers this object as a shared-preference listener, and unregisterListener must
 * be called to undo that.
 */
package dralalio.launcher.settings

import android.content.SharedPreferences

import app.purchase.AdvancedPrefsClickHandler
import app.purchase.CommunityPreferences
import app.purchase.HomePreferences
import app.purchase.LooksSettings
import app.purchase.Preference
import app.purchase.PreferenceScreen
import app.purchase.PreferenceScreenBinder
import app.purchase.PreferencesAdapter
import app.purchase.HomeEvent as ProUpgradeTarget
import app.purchase.TwoStatePreference

import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.CallbackRegistry
import dralalio.launcher.util.IntentLauncher
import dralalio.launcher.util.SwitchCaseException

import java.lang.ref.WeakReference

class SettingsPreferences(val host: AppComponent) : Preference.OnPreferenceClickListener,
    TwoStatePreference.OnCheckedChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Read once from the host; used here only for the listener registration in init.
     */
    private val prefs: SharedPreferences = host.sharedPreferences

    /**
     * Subscribers receive the key of a clicked new-year or custom-category entry, or the Google
     * button key when that switch is turned on.
     */
    val changedKeys = CallbackRegistry<String>()

    /**
     * Writing navigator.result is how this class asks for another screen; it never starts that
     * screen itself.
     */
    val navigator = SettingsNavigator(host)

    // Each settings section builds its own preferences.
    private val generalPrefs = HomePreferences(this)
    val themePrefs = LooksSettings(this)
    private val homePrefs = CommunityPreferences(this)
    private val advancedPrefs = AdvancedPrefsClickHandler(this)

    fun refreshThemePrefs() {
        themePrefs.refreshFontPreference()
    }

    /**
     * The section properties are declared above this one because Kotlin runs property initializers
     * in declaration order. If they were moved below, buildScreen would be called on sections that
     * are still null.
     */
    private val screen = PreferencesAdapter().apply {
        preferenceScreen = PreferenceScreen.Builder(host.context).apply {
            persistEnabled = false

            // These calls add entries to one builder in sequence: the general and theme sections,
            // then the Pro and help entries, then the home and advanced sections.
            generalPrefs.buildScreen(this)
            themePrefs.buildScreen(this)

            addPreference(Preference(KEY_NIAGARA_PRO).apply {
                // The title is picked once, when the screen is built, from the purchase state at
                // that moment.
                titleRes = if (host.purchaseModel.state.isPro) {
                    R.string.purchase_pro_title
                } else {
                    R.string.upgrade_to_pro
                }
                persistent = false
                iconRes = R.drawable.ic_outline_niagara
                // This object is the interceptor, so clicks on this entry reach onPreferenceClick
                // below.
                interceptor = this@SettingsPreferences
            })

            addPreference(Preference(KEY_HELP).apply {
                titleRes = R.string.pref_category_help
                iconRes = R.drawable.ic_help_24dp
                interceptor = this@SettingsPreferences
            })

            homePrefs.addPreferences(this)

            advancedPrefs.buildPreferences(this)
        }.build()
    }

    init {
        // Registration runs after every property above is initialized, so a callback can safely
        // reach any section.
        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    fun getScreen() = screen

    /**
     * Run given action if user is pro. If not, request the pro upgrade screen.
     * @return true if pro, false if not
     */
    fun runIfPro(action: () -> Unit = {}): Boolean = if (host.purchaseModel.state.isPro) {
        action()
        true
    } else {
        // Nothing runs here. onCheckedChanged returns this false directly for the Pro-only
        // switches.
        navigator.result = ProUpgradeTarget.LAUNCH_PRO_UPGRADE
        false
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        // Android passes a null key when the preferences are cleared, and there is then no single
        // summary to refresh.
        if (key == null) {
            return
        }
        // Keys not listed are ignored here. In the two handlers below, unknown keys throw instead.
        when (key) {
            ICON_PACK_PACKAGE -> {
                themePrefs.changedKeys.signalUpdate(ICON_PACK_PACKAGE)
            }
            DARK_TEXT_MODE -> {
                // The wallpaper colour is refreshed before subscribers hear of the change.
                themePrefs.refreshWallpaperColorPreference()
                themePrefs.changedKeys.signalUpdate(DARK_TEXT_MODE)
            }
            ICON_PACK_LABEL -> {
                themePrefs.refreshIconPackPreference()
            }
            WEATHER_LOCATION_IS_DYNAMIC, WEATHER_LOCATION_NAME -> {
                generalPrefs.updateWeatherLocationSummary()
            }
            USE_METRIC_UNITS -> {
                generalPrefs.updateWeatherUnitsSummary()
            }
            DARK_BACKGROUND_MODE, USE_BLACK_AS_DARK_THEME -> {
                themePrefs.refreshBackgroundColorPreference()
            }
            CALENDAR_EVENTS_ENABLED -> {
                generalPrefs.updateCalendarSummary()
            }
        }
    }

    override fun onPreferenceClick(preference: Preference, binder: PreferenceScreenBinder): Boolean {
        // Every entry that routes clicks here must have a case, because an unmatched key throws
        // SwitchCaseException. Each handled case returns false.
        when (preference.key) {
            KEY_HELP -> {
                IntentLauncher.openUrl(host.context, "https://help.example")
                return false
            }
            KEY_NEW_YEAR, KEY_CUSTOM_CATEGORY -> {
                changedKeys.signalUpdate(preference.key)
                return false
            }
            KEY_NIAGARA_PRO -> {
                navigator.result = ProUpgradeTarget.LAUNCH_PRO_UPGRADE
                return false
            }
            else -> throw SwitchCaseException(preference.key)
        }
    }

    fun refreshGeneralPrefs() {
        generalPrefs.syncSesameSwitch()
    }

    override fun onCheckedChanged(preference: TwoStatePreference, binder: PreferenceScreenBinder?,
                                    newValue: Boolean
    ): Boolean {
        val message = "New value: $newValue"
        when (preference.key) {
            GOOGLE_BUTTON -> {
                // A signal is sent only when the switch is turned on, but both directions are
                // logged.
                if (newValue) {
                    changedKeys.signalUpdate(GOOGLE_BUTTON)
                }
                host.eventLogger.logEvent(
                    if (newValue) "google_button_enabled"
                    else "google_button_disabled"
                )
                return true
            }
            WEATHER_ENABLED -> {
                return true
            }
            KEY_SESAME -> {
                // The integration call decides the result. It gets only a weak reference, so it
                // does not keep the preference alive.
                return host.sesame.setIntegrationEnabled(newValue, WeakReference(preference))
            }
            HIDE_SCROLLBAR_IN_HOME -> {
                host.scrollbar.hideInHome = newValue
                return true
            }
            CALENDAR_EVENTS_ENABLED -> {
                // Sync calendar if event checkbox changes value.
                host.navigator.refreshCalendar()
                return true
            }
            HIDE_STATUS_BAR, SHOW_BATTERY, LOCK_SCREEN_ACTION_ENABLED -> {
                // These switches return true only with Pro. Otherwise the upgrade screen is
                // requested and false is returned.
                return runIfPro()
            }
        }
        // Any key that no case above matches ends here.
        throw SwitchCaseException(preference.key)
    }

    /** A Pro entry was clicked without Pro: ask for the upgrade screen. */
    fun showLocked() {
        // Sets the same result as the non-Pro branch of runIfPro, but with no purchase check.
        navigator.result = ProUpgradeTarget.LAUNCH_PRO_UPGRADE
    }

    fun unregisterListener() {
        // Undoes the registration made in init. Until this is called, this object keeps receiving
        // preference changes.
        host.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    private companion object {
        /**
         * The KEY_ names label entries built or handled here. The dotted names are compared with
         * preference keys in the callbacks above.
         */
        private const val KEY_NIAGARA_PRO = "KEY_NIAGARA_PRO"

        private const val KEY_HELP = "key_help"

        private const val KEY_CUSTOM_CATEGORY = "key_custom_category"

        private const val KEY_NEW_YEAR = "key_new_year"

        private const val KEY_SESAME = "KEY_SESAME"

        private const val GOOGLE_BUTTON = "dralalio.launcher.key.GOOGLE_BUTTON"
        private const val HIDE_STATUS_BAR = "dralalio.launcher.key.HIDE_STATUS_BAR"
        private const val HIDE_SCROLLBAR_IN_HOME = "dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME"
        private const val SHOW_BATTERY = "dralalio.launcher.key.SHOW_BATTERY"
        private const val LOCK_SCREEN_ACTION_ENABLED = "dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED"
        private const val WEATHER_ENABLED = "dralalio.launcher.key.WEATHER_ENABLED"
        private const val CALENDAR_EVENTS_ENABLED = "dralalio.launcher.key.CALENDAR_EVENTS_ENABLED"

        private const val WEATHER_LOCATION_IS_DYNAMIC = "dralalio.launcher.key.WEATHER_LOCATION_IS_DYNAMIC"
        private const val WEATHER_LOCATION_NAME = "dralalio.launcher.key.WEATHER_LOCATION_NAME"
        private const val DARK_TEXT_MODE = "dralalio.launcher.key.DARK_TEXT_MODE"
        private const val ICON_PACK_LABEL = "dralalio.launcher.key.ICON_PACK_LABEL"
        private const val ICON_PACK_PACKAGE = "dralalio.launcher.key.ICON_PACK_PACKAGE"
        private const val USE_BLACK_AS_DARK_THEME = "dralalio.launcher.key.USE_BLACK_AS_DARK_THEME"
        private const val DARK_BACKGROUND_MODE = "dralalio.launcher.key.DARK_BACKGROUND_MODE"
        private const val USE_METRIC_UNITS = "dralalio.launcher.key.USE_METRIC_UNITS"
    }
}
