/*
 * Fills a cancelable confirm dialog explaining home-screen events, with a preview layout and two
 * buttons whose labels follow the pro and enabled flags. The preview binder and both click
 * handlers receive this object, reaching the manager and flags through it.
 */
package app.purchase

import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog

internal class CalendarOnboardingDialog(val calendarManager: CalendarManager, val isPro: Boolean, val isEnabled: Boolean) : (ConfirmDialog.Builder) -> Unit {

    override fun invoke(f: ConfirmDialog.Builder) {
        f.setSummaryRes(R.string.pref_calendar_home_events)
        f.setSummary(calendarManager.context.getString(R.string.concatenation_space, calendarManager.context.getString(R.string.pref_calendar_home_events_explanation), calendarManager.context.getString(R.string.pref_calendar_agenda_launch_tip_long)))
        f.setCancelable()
        f.setItems(R.layout.dialog_content_clock, PreviewBinder(this))

        // Missing pro takes precedence over the enabled state: isPro false with isEnabled true
        // still shows the upgrade label.
        val textId = if (isPro.not()) {
            R.string.upgrade_to_pro
        } else if (isEnabled.not()) {
            R.string.button_enable
        } else {
            R.string.button_keep_enabled
        }

        f.setNeutralButton(calendarManager.context.getText(textId), null, PurchaseOrEnableClickHandler(this))
        // The label reflects the current state: disable when enabled, keep disabled otherwise.
        f.setPositiveButtonRes(if (isEnabled) R.string.button_disable else R.string.button_keep_disabled, DisableEventsClickHandler(this))
    }
}
