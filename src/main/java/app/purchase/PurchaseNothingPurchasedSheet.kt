/*
 * A promotion sheet inflated from its own layout. setButtonLabels shows both buttons, sets their
 * text and forwards their clicks to the activity's primary and secondary handlers. It also wires a
 * help button to open a fixed help page.
 */
package app.purchase

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.util.IntentLauncher

class PurchaseNothingPurchasedSheet(activity: PurchaseProActivity) : PromotionBanner(activity, R.layout.purchase_sheet_nothing_purchased) {

    /**
     * The help button is looked up once, when the sheet is constructed, but it only gets its
     * listener when setButtonLabels runs.
     */
    private val helpButton = sheetView.findViewById<View>(R.id.help_button)

    override fun setButtonLabels(secondaryLabel: CharSequence, primaryLabel: CharSequence) {
        val primary = primaryButton.apply {
            visibility = View.VISIBLE
        }

        val secondary = secondaryButton.apply {
            visibility = View.VISIBLE
        }

        primary.text = primaryLabel
        secondary.text = secondaryLabel

        // Each call replaces the previous listeners, so calling it again does not stack handlers.
        primary.setOnClickListener {
            activity.onPrimaryButtonClicked()
        }
        secondary.setOnClickListener {
            activity.onSecondaryButtonClicked()
        }
        helpButton.setOnClickListener {
            IntentLauncher.openUrl(activity, "https://docs.example/article/10-purchase-help")
        }
    }
}
