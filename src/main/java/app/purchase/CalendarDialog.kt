package app.purchase

import android.Manifest
import android.content.Context
import android.view.ContextThemeWrapper
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.dialog.RecyclerBottomSheetDialog
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.imported.Ticker
import dralalio.launcher.util.FeatureFlags

class CalendarDialog(host: DialogHost, model: CalendarDialogModel) :
    RecyclerBottomSheetDialog<CalendarDialogModel>(host, model, R.string.calendar_dialog_title),
    Ticker.Listener {

    /**
     * A dark wallpaper background picks the weatherLight style; otherwise weatherDark is used.
     */
    private val themedContext: Context =
        ContextThemeWrapper(
            host.activity, if (WallpaperTheme.isWallpaperDarkBackground(
                    host.activity
                )
            ) R.style.weatherLight else R.style.weatherDark
        )

    // If a rationale should be shown, access has been denied before, otherwise it was never requested
    private val needsPermissionRationale = !model.isEnabled && FeatureFlags.CALENDAR_RATIONALE &&
            host.activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_CALENDAR)

    /**
     * Property initializers run in order, so this must stay below needsPermissionRationale; above
     * it, the adapter would receive false.
     */
    private val adapter: CalendarDialogAdapter =
        CalendarDialogAdapter(launcher, themedContext, model, needsPermissionRationale)

    private val model: CalendarDialogModel = model

    init {
        launcher.ticker.addListener(this)
        // The sheet's list has no layout manager of its own: the rows go one under another.
        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(themedContext)
        recyclerView.adapter = adapter
    }

    override fun onInsetsApplied() {
        super.onInsetsApplied()
        animateIn()
    }

    /**
     * Removes the ticker listener added in init, so ticks no longer reach a cleaned-up dialog.
     */
    override fun dismiss() {
        launcher.ticker.removeListener(this)
        super.dismiss()
    }

    override fun onTick(now: Long) {
        //refresh only when something is loaded
        if (model.events.isNotEmpty()) {
            adapter.refresh()
        }
    }
}

/** Whether the wallpaper is dark, as WallpaperColorManager last stored it for the night mode. */
private object WallpaperTheme {
    fun isWallpaperDarkBackground(context: Context) = (context as DialogHost).launcher.sharedPreferences
        .getBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", false)
}

private val AppComponent.ticker get() = eventBus
private fun EventBus.addListener(listener: EventBus.TickListener) = addTickListener(listener)
private fun EventBus.removeListener(listener: EventBus.TickListener) = removeTickListener(listener)
