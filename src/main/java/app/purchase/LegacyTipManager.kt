/*
 * Supplies the launcher's tip cards for home, favourites, launcher update, weather location and
 * the media tutorial. On the event bus tick it registers three of these types with the tip
 * registry at most once every six hours. The registry then calls back into shouldShowTip and
 * buildTip. Each built tip pairs a title, icon and button text with a click action that routes to
 * onClick by type.
 */
package app.purchase

import android.content.Context
import android.view.View
import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.IndexUtils
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.UpdateChecker
import dralalio.launcher.weather.WeatherProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LegacyTipManager(private val launcher: AppComponent) : TipObserver, EventBus.TickListener {

    private val context: Context = launcher.context
    private val tipRegistry: TipRegistry = launcher.tipRegistry
    /**
     * Wall-clock time of the last registerTips run; starting at 0 makes the first tick register at
     * once, because any current time exceeds 0 + 21600000.
     */
    private var lastCheckMillis: Long = 0

    init {
        launcher.eventBus.addTickListener(this)
    }

    /**
     * The HOME title fills the app's untranslated name into a format string; any type outside the
     * five handled ones throws SwitchCaseException.
     */
    private fun buildTitle(context: Context, type: TipType): CharSequence {
        return when (type) {
            TipType.HOME -> {
                context.resources.getString(R.string.whichHomeApplicationNamed).format(context.getString(R.string.app_name_untranslated))
            }
            TipType.FAVORITES -> {
                context.resources.getString(R.string.tutorial_no_favorites)
            }
            TipType.UPDATE_LAUNCHER -> {
                context.resources.getString(R.string.update_prompt_title)
            }
            TipType.WEATHER -> {
                context.resources.getString(R.string.weather_enter_location)
            }
            TipType.MUSIC -> {
                context.resources.getString(R.string.tutorial_music)
            }
            else -> throw SwitchCaseException(type)
        }
    }

    /**
     * Only HOME, FAVORITES and UPDATE_LAUNCHER are registered here; in this class WEATHER and
     * MUSIC reach the registry only through notifyTipChanged.
     */
    private fun registerTips() {
        val types = listOf(
                TipType.HOME,
                // The home list shows one tip at a time: a later one in this list takes its place.
                TipType.FAVORITES,
                TipType.UPDATE_LAUNCHER
        )
        types.forEach { type ->
            tipRegistry.register(type, this)
        }
    }

    /**
     * The returned string id becomes the tip's subtitleRid, so the button label shows as its
     * subtitle.
     */
    private fun getButtonText(type: TipType): Int {
        return when (type) {
            TipType.HOME -> R.string.button_okay
            TipType.FAVORITES -> R.string.button_okay
            TipType.UPDATE_LAUNCHER -> R.string.update_prompt_positive
            TipType.WEATHER -> R.string.button_okay
            TipType.MUSIC -> R.string.button_okay
            else -> throw SwitchCaseException(type)
        }
    }

    private fun getIconRes(type: TipType): Int {
        return when (type) {
            TipType.HOME -> R.drawable.ic_outline_home_24dp
            TipType.FAVORITES -> R.drawable.ic_round_star_border_24px
            TipType.UPDATE_LAUNCHER -> R.drawable.ic_outline_get_app_24px
            TipType.WEATHER -> R.drawable.ic_outline_location_on_24px
            TipType.MUSIC -> R.drawable.ic_outline_music_note_24px
            else -> throw SwitchCaseException(type)
        }
    }

    /**
     * The type comes from the builder's provider, and the click lambda captures it so onClick gets
     * the same type the tip was built for.
     */
    override fun buildTip(builder: Tip.Builder): Tip {
        val type = builder.provider.tipType
        return Tip(
                builder = builder,
                title = buildTitle(context, type),
                iconRid = getIconRes(type),
                subtitleRid = getButtonText(type),
                action = { view ->
                    onClick(view, type)
                }
        )
    }

    override fun onTick(tick: Long) {
        val time = System.currentTimeMillis()
        // re-register the tips at most every six hours
        val next = lastCheckMillis + 21600000
        if (time > next) {
            lastCheckMillis = time
            registerTips()
        }
    }

    /**
     * Each check reads live state, so a tip drops out once its condition clears: set as default
     * home, update no longer blocked, location set, a favourite added, or the media flag turned
     * off.
     */
    override fun shouldShowTip(type: TipType): Boolean {
        return when (type) {
            TipType.HOME -> {
                !IndexUtils.isDefaultLauncher(context)
            }
            TipType.UPDATE_LAUNCHER -> {
                UpdateChecker.checkBlocked(launcher.storage)
            }
            TipType.WEATHER -> {
                WeatherProvider.isLocationMissing(launcher)
            }
            // Until the first favourite is picked (FavoritesScreen asks again when it closes).
            TipType.FAVORITES -> launcher.stateTracker.getFavorites().isEmpty()
            TipType.MUSIC -> {
                launcher.prefs.getBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", true)
            }
            else -> throw SwitchCaseException(type)
        }
    }

    /**
     * Re-registering makes the registry ask shouldShowTip and buildTip again for this one type.
     */
    fun notifyTipChanged(type: TipType) {
        tipRegistry.register(type, this)
    }

    override fun onReset() {
    }

    fun onClick(view: View, type: TipType) {
        when (type) {
            TipType.HOME -> {
                // Opens home settings only when this app is not yet the default.
                if (!IndexUtils.isDefaultLauncher(context)) {
                    IndexUtils.openHomeSettings(launcher)
                    // poll for a while until the user has picked this app as home
                    launcher.launch {
                        // Checks at most 10 times with 2000 ms between them, about 20 seconds in
                        // total. After each miss it re-registers the HOME tip so its visibility is
                        // checked again. It stops early as soon as the app is the default.
                        repeat(10) {
                            if (IndexUtils.isDefaultLauncher(context)) {
                                return@launch
                            }
                            delay(2000L)
                            launcher.tipRegistry.register(type, this@LegacyTipManager)
                        }
                    }
                }
            }
            TipType.FAVORITES -> {
                launcher.backHandler.push(FavoritesScreen(launcher, null))
            }
            TipType.UPDATE_LAUNCHER -> {
                UpdateChecker.openDownloadLink(launcher, view)
            }
            TipType.WEATHER -> {
                launcher.eventBus.postEvent(HomeEvent.OPEN_LOCATION_CHOOSER)
            }
            TipType.MUSIC -> {
                // Setting the flag to false makes shouldShowTip return false for MUSIC from then
                // on, so the tutorial hides after one click.
                launcher.prefs.edit {
                    putBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", false)
                }
            }
            else -> {}
        }
    }

    companion object
}
