package app.purchase

import android.Manifest
import android.content.Context
import android.view.ContextThemeWrapper
import dralalio.launcher.R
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

    init {
        launcher.ticker.addListener(this)
        title.typeface = launcher.fonts.preferences
        recyclerView.adapter = adapter
    }

    override fun onDetached() {
        super.onDetached()
        animateIn()
    }

    /**
     * Removes the ticker listener added in init, so ticks no longer reach a cleaned-up dialog.
     */
    override fun onCleanup() {
        launcher.ticker.removeListener(this)
        super.onCleanup()
    }

    override fun onTick(now: Long) {
        //refresh only when something is loaded
        if (model.events.isNotEmpty()) {
            adapter.refresh()
        }
    }
}
