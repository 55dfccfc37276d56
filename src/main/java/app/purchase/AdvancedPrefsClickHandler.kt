/*
 * Builds the advanced settings subscreen and handles clicks on its entries. buildPreferences nests
 * a PreferenceScreenBuilder under the given parent, adds keyed Preference entries and registers
 * this object as each entry's interceptor. Clicks come back through onPreferenceClick, which
 * switches on the key to open the home picker, restart, open links, show the system app details
 * page or log events through the AppComponent held by settings.host.
 */
package app.purchase

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.settings.SettingsPreferences
import dralalio.launcher.util.IndexUtils
import dralalio.launcher.util.IntentLauncher
import dralalio.launcher.util.SwitchCaseException

class AdvancedPrefsClickHandler(private val settings: SettingsPreferences) : Preference.OnPreferenceClickListener {
    /**
     * Same object as settings.host; the branches below use either name for the event logger and
     * context.
     */
    private val core: AppComponent = settings.host

    init {
        settings.navigator
    }

    /**
     * Every matched key returns false after its action. An unknown key throws SwitchCaseException,
     * so any Preference given this handler through setInterceptor needs a matching branch here.
     */
    override fun onPreferenceClick(preference: Preference, event: PreferenceScreenBinder): Boolean =
        when (preference.key) {
            "key_set_launcher" -> {
                IndexUtils.showHomeSelector(core)
                core.eventLogger.logEvent("pref_select_home")
                false
            }
            "key_restart_launcher" -> {
                IndexUtils.restartLauncher(settings.host.context)
                false
            }
            "key_changelog" -> {
                IntentLauncher.openLink(settings.host.context, R.string.telegram_news_group_link, event.view)
                false
            }
            "key_analytics" -> {
                core.eventLogger.logOpenAction()
                false
            }
            "key_app_info" -> {
                try {
                    // Opens the system details page for the package named in the Uri below. If no
                    // activity handles the intent, an error is shown and the exception logged, so
                    // the click does not crash.
                    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    // NEW_TASK lets startActivity work even from a non-Activity context.
                    // CLEAR_TASK and TASK_ON_HOME open the page in a fresh task with home behind
                    // it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME)
                    intent.data = Uri.fromParts("package", "dralalio.launcher", null)
                    settings.host.context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    ErrorLog.showError(settings.host.context)
                    ErrorLog.logException(e)
                }
                // This runs after the try, so the event is recorded whether or not the details
                // page opened.
                core.eventLogger.logEvent("pref_app_info")
                false
            }
            "key_translations" -> {
                IntentLauncher.openLink(settings.host.context, R.string.translations_link, event.view)
                core.eventLogger.logEvent("pref_translations")
                false
            }
            "key_press_kit" -> {
                ErrorLog.showActivityNotFound(settings.host.context)
                false
            }
            "key_privacy_policy" -> {
                // Both legal entries log this same event name before opening their page.
                core.eventLogger.logEvent("pref_advanced")
                IntentLauncher.openUrl(core.context, "https://launcher.example/privacy")
                false
            }
            "key_terms_of_service" -> {
                core.eventLogger.logEvent("pref_advanced")
                IntentLauncher.openUrl(core.context, "https://launcher.example/tos")
                false
            }
            else -> throw SwitchCaseException(preference.key)
        }

    fun buildPreferences(parent: PreferenceScreenBuilder) {
        val screen = PreferenceScreenBuilder(parent, "")
        screen.setTitle(R.string.pref_advanced)
        screen.setIcon(R.drawable.ic_more_horiz_white_24dp)
        // Persisting is off; these entries store no values and only trigger actions in
        // onPreferenceClick.
        screen.setPersistEnabled(false)
        screen.setKeepContext(true)

        // Info
        val appInfo = Preference("key_app_info")
        appInfo.setTitle(R.string.app_info_drop_target_label)
        appInfo.setInterceptor(this)
        appInfo.setIcon(R.drawable.ic_outline_info_24dp)
        // The summary is the resource string formatted with a fixed literal argument.
        appInfo.setSummary(settings.host.context.getString(R.string.pref_app_info_summary, "0.32.3"))
        screen.addPreference(appInfo)

        // Changelog
        val changelog = Preference("key_changelog")
        changelog.setTitle(R.string.pref_changelog)
        changelog.setIcon(R.drawable.ic_insert_drive_file_24px)
        changelog.setInterceptor(this)
        screen.addPreference(changelog)

        // Select home
        val setLauncher = Preference("key_set_launcher")
        setLauncher.setTitle(R.string.whichHomeApplication)
        setLauncher.setInterceptor(this)
        setLauncher.setIcon(R.drawable.ic_outline_home_24dp)
        screen.addPreference(setLauncher)

        // Restart launcher
        val restartLauncher = Preference("key_restart_launcher")
        restartLauncher.setTitle(R.string.pref_restart_launcher)
        restartLauncher.setIcon(R.drawable.ic_outline_replay_24dp)
        restartLauncher.setSummaryRes(R.string.pref_restart_launcher_summary)
        restartLauncher.setInterceptor(this)
        screen.addPreference(restartLauncher)

        // Privacy Policy
        val privacyPolicy = Preference("key_privacy_policy")
        privacyPolicy.setTitle(R.string.terms_privacy_policy)
        privacyPolicy.setInterceptor(this)
        screen.addPreference(privacyPolicy)
        val termsOfService = Preference("key_terms_of_service")
        termsOfService.setTitle(R.string.terms_terms_of_service)
        termsOfService.setInterceptor(this)
        screen.addPreference(termsOfService)

        val analytics = Preference("key_analytics")
        analytics.setTitle(R.string.pref_analytics)
        analytics.setInterceptor(this)
        screen.addPreference(analytics)

        // Licenses get their own nested subscreen, which AdvancedPrefsFactory.licensePrefs fills.
        // There is no setInterceptor(this) call for it, and onPreferenceClick has no branch for
        // its key.
        screen.addPreference(
            PreferenceScreenBuilder(screen, "key_licenses")
                .apply { AdvancedPrefsFactory.licensePrefs(this, settings) }
                .build())

        // Translations
        val translations = Preference("key_translations")
        translations.setTitle(R.string.pref_translations)
        translations.setInterceptor(this)
        screen.addPreference(translations)

        // The subscreen is built and attached to parent only after every child has been added, in
        // the order shown.
        parent.addPreference(screen.build())
    }
}
