/*
 * Fills the purchase sheet with a no-network state once its content is ready: a progress circle
 * and error text, plus a retry button that reports to the listener.
 */
package app.purchase

import android.view.View

import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.util.FeatureFlags

internal class NoNetworkErrorView(
    activity: PurchaseProActivity,
    private val listener: NoNetworkListener
) : PurchaseSheet(activity) {
    override fun onContentReady() {
        progressCircle.visibility = View.VISIBLE
        progressText.run {
            visibility = View.VISIBLE
            text = activity.getText(R.string.error_no_network)
        }
        // With the flag off, this code leaves the primary button's visibility untouched, so it
        // sets up no retry.
        if (FeatureFlags.PURCHASE_PRO_NO_NETWORK_RETRY) {
            primaryButton.run {
                visibility = View.VISIBLE
                text = activity.getText(R.string.error_no_network_button)
                setOnClickListener {
                    listener.onRetry()
                }
            }
        }
    }
}
