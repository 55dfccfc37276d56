package app.purchase

import android.view.View
import dralalio.launcher.dialog.SimpleSheetDialog

internal object CalendarEnableClickListener : (SimpleSheetDialog, View) -> Unit {

    override fun invoke(d: SimpleSheetDialog, view: View) {
        // Count is set before dismiss, while the dialog still exists.
        d.getPositiveButton().count.setValue(2L)
        d.dismiss()
    }
}
