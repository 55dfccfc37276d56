/*
 * Supplies an activity's window decor view, read afresh on each access.
 */
package dralalio.launcher.util

import android.app.Activity
import android.view.View
import app.purchase.ResultSupplier

class DecorViewSource(private val activity: Activity) :
    ResultSupplier<View> {
    override val result
        get() = activity.window.decorView
}
