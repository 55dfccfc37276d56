/*
 * Routes settings requests to PurchaseProActivity or onto the event bus. Assigning result is the
 * usual trigger; calling navigate directly does the same without storing the request.
 */
package dralalio.launcher.settings

import android.content.Context
import android.content.Intent
import app.purchase.EventLogger
import app.purchase.HomeEvent
import dralalio.launcher.core.AppComponent
import dralalio.launcher.purchase.ui.PurchaseProActivity

/**
 * Where a settings entry asks to go (the Pro upgrade, the location chooser): each request is
 * posted as a [HomeEvent] on the component's event bus, which the home activity handles; the Pro
 * upgrade opens the purchase screen directly.
 */
class SettingsNavigator(private val host: AppComponent) {
    val context: Context get() = host.context
    val tracker: EventLogger get() = host.eventLogger

    /** The last request; setting it posts it. */
    var result: HomeEvent? = null
        set(value) {
            field = value
            // Null is stored without posting. Assigning the same event again posts it again.
            if (value != null) navigate(value)
        }

    fun navigate(target: HomeEvent) {
        if (target == HomeEvent.LAUNCH_PRO_UPGRADE) {
            // The new-task flag lets this start from host.context, which need not be an activity.
            context.startActivity(Intent(context, PurchaseProActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else {
            host.eventBus.postEvent(target)
        }
    }
}
