/*
 * Callbacks for the calendar onboarding sheet, each reading from a CalendarOnboardingDialog.
 * PreviewBinder fills the preview views and starts a fade coroutine in the scope it is given. The
 * two click handlers write the same events preference key (or post the upgrade event) and then
 * close the sheet.
 */
package app.purchase

import android.view.View
import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.dialog.SimpleSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private const val KEY_CALENDAR_EVENTS_ENABLED = "dralalio.launcher.key.CALENDAR_EVENTS_ENABLED"

/**
 * Fills the onboarding's clock preview with the first sample event, then fades the preview and
 * the sheet's confirm button in.
 */
internal class PreviewBinder(private val dialog: CalendarOnboardingDialog) : (CoroutineScope, View) -> Unit {
    override fun invoke(scope: CoroutineScope, view: View) {
        // Takes the element at index 1, so getPreviewEvents must return at least two events.
        val event = dialog.calendarManager.getPreviewEvents()[1]
        view.findViewById<android.widget.TextView>(R.id.event_text_primary).text = event.title
        // The time text is computed relative to the event's own begin time, not the current clock.
        view.findViewById<android.widget.TextView>(R.id.event_text_secondary).text = event.timeText(event.beginTime)
        val preview = view.findViewById<View>(R.id.preview_container)
        // The confirm button sits in the sheet outside this view, so the search starts at the
        // root. If it is missing, the preview keeps full alpha and no fade starts.
        val button = view.rootView.findViewById<View>(R.id.button_positive) ?: return
        // Both start transparent, so the coroutine can fade them in.
        preview.alpha = 0f
        button.alpha = 0f
        // Runs in the caller's scope, so cancelling that scope stops the fade.
        scope.launch { calendarOnboardingCoroutine(preview, button) }
    }
}

/** Without Pro the button opens the upgrade; with Pro it turns the home screen events on. */
internal class PurchaseOrEnableClickHandler(private val dialog: CalendarOnboardingDialog) : (SimpleSheetDialog, View) -> Unit {
    override fun invoke(sheet: SimpleSheetDialog, view: View) {
        val launcher = dialog.calendarManager.launcher
        if (!dialog.isPro) {
            launcher.eventBus.postEvent(HomeEvent.LAUNCH_PRO_UPGRADE)
        } else {
            // The edit block from core-ktx commits with apply by default, so the write is
            // asynchronous.
            launcher.sharedPreferences.edit { putBoolean(KEY_CALENDAR_EVENTS_ENABLED, true) }
        }
        // Closes in both branches.
        sheet.close()
    }
}

/** Turns the home screen events off (or keeps them off). */
internal class DisableEventsClickHandler(private val dialog: CalendarOnboardingDialog) : (SimpleSheetDialog, View) -> Unit {
    override fun invoke(sheet: SimpleSheetDialog, view: View) {
        // Writes false whatever the current value is.
        dialog.calendarManager.launcher.sharedPreferences.edit { putBoolean(KEY_CALENDAR_EVENTS_ENABLED, false) }
        sheet.close()
    }
}
