/*
 * A purchase sheet that, once its content is ready, shows the progress text view with the missing
 * Play Services error message.
 */
package app.purchase

import android.view.View
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity

class PlayServicesErrorItem(activity: PurchaseProActivity) : PurchaseSheet(activity) {
    override fun onContentReady() {
        val view: TextView = progressText
        view.visibility = View.VISIBLE
        view.text = activity.getText(R.string.error_no_play_services)
    }


}
