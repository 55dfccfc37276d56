package app.purchase

import android.view.View
import dralalio.launcher.dialog.SimpleSheetDialog

internal object CalendarEnableClickListener : (SimpleSheetDialog, View) -> Unit {

    /** The events toggle dialog's content, as CalendarManager asks for it under this name. */
    operator fun invoke(manager: CalendarManager, isPro: Boolean, isEnabled: Boolean) = CalendarOnboardingDialog(manager, isPro, isEnabled)

    override fun invoke(d: SimpleSheetDialog, view: View) {
        // The onboarding mark (entitlement 2) is set before dismiss, while the dialog still exists.
        d.launcher.purchaseModel.markEntitled(2L)
        d.dismiss()
    }
}
