/*
 * Builds a community sub-screen of five link and share entries and handles their clicks.
 * addPreferences creates each Preference under a fixed key and registers this object as its
 * interceptor. onPreferenceClick later switches on that same key string to open a link or the
 * share sheet, then logs an event through the navigator's tracker. The key strings in both methods
 * must match, because a key with no branch throws SwitchCaseException.
 */
package app.purchase

import dralalio.launcher.R
import dralalio.launcher.settings.SettingsPreferences
import dralalio.launcher.util.IntentLauncher
import dralalio.launcher.util.ShareHelper
import dralalio.launcher.util.SwitchCaseException

class CommunityPreferences(private val settings: SettingsPreferences) : Preference.OnPreferenceClickListener {
    /**
     * This is the same navigator object as settings.navigator, so all events are logged through
     * its tracker.
     */
    private val analytics = settings.navigator

    /**
     * Every handled key sets result to false, so the method returns false; any other key throws
     * instead of returning.
     */
    override fun onPreferenceClick(preference: Preference, event: PreferenceScreenBinder): Boolean {
        var result = false
        when (preference.key) {
            "key_twitter" -> {
                // The Twitter, Telegram and Reddit branches pass a string resource and the clicked
                // view to openLink.
                IntentLauncher.openLink(settings.navigator.context, R.string.twitter_link, event.view)
                analytics.tracker.logEvent("pref_twitter")
                result = false
            }
            "key_medium" -> {
                // Unlike the openLink branches, Medium resolves the string itself and calls
                // openUrl without the view.
                IntentLauncher.openUrl(settings.navigator.context, settings.navigator.context.getString(R.string.medium_link))
                analytics.tracker.logEvent("pref_medium")
                result = false
            }
            "key_telegram" -> {
                IntentLauncher.openLink(settings.navigator.context, R.string.telegram_discussion_group_link, event.view)
                analytics.tracker.logEvent("pref_telegram")
                result = false
            }
            "key_reddit" -> {
                IntentLauncher.openLink(settings.navigator.context, R.string.reddit_link, event.view)
                analytics.tracker.logEvent("pref_reddit")
                result = false
            }
            "key_share" -> {
                // Only this branch opens a share action rather than a link, using the navigator's
                // context.
                ShareHelper.share(settings.navigator.context)
                analytics.tracker.logEvent("pref_share")
                result = false
            }
            else -> throw SwitchCaseException(preference.key)
        }
        return result
    }

    fun addPreferences(builder: PreferenceScreen.Builder) {
        builder.subScreen {
            titleRes = R.string.pref_category_community
            iconRes = R.drawable.ic_outline_group_24dp
            // The sub-screen's title and icon come from resources, and persistEnabled is set to
            // false for the whole sub-screen.
            persistEnabled = false

            val twitter = Preference("key_twitter")
            twitter.run {
                titleRes = R.string.pref_twitter
                summaryRes = R.string.pref_twitter_summary
                iconRes = R.drawable.ic_twitter_24dp
                // The key passed to the constructor above must have a matching branch in
                // onPreferenceClick, or a click on this entry throws.
                setInterceptor(this@CommunityPreferences)
            }
            +twitter
            val medium = Preference("key_medium")
            medium.run {
                titleRes = R.string.pref_medium
                summaryRes = R.string.pref_medium_summary
                iconRes = R.drawable.ic_medium_24dp
                setInterceptor(this@CommunityPreferences)
            }
            +medium
            val telegram = Preference("key_telegram")
            telegram.run {
                titleRes = R.string.pref_telegram_group
                summaryRes = R.string.pref_telegram_group_summary
                iconRes = R.drawable.ic_telegram
                setInterceptor(this@CommunityPreferences)
            }
            +telegram
            val reddit = Preference("key_reddit")
            reddit.run {
                titleRes = R.string.pref_reddit
                summaryRes = R.string.pref_reddit_summary
                iconRes = R.drawable.ic_reddit_24dp
                setInterceptor(this@CommunityPreferences)
            }
            +reddit
            val share = Preference("key_share")
            share.run {
                // The share entry's title is a string resolved from the navigator's context rather
                // than titleRes, and it has no summary.
                title = settings.navigator.context.getString(R.string.pref_share)
                iconRes = R.drawable.ic_outline_share_24px
                setInterceptor(this@CommunityPreferences)
            }
            +share
        }
    }
}
