/*
 * Drives the Pro purchase screen from the shared purchase model. onCreate hands this activity to
 * model.byTree and runs onRetry, which checks for a network and starts purchase updates; each
 * later state change closes the screen once Pro, shows the failure sheet on an error, or fetches
 * the store products the two buttons buy. Every sheet change goes through show, which waits for
 * the previous sheet to leave before building the next, and onDestroy removes the listener and
 * cancels the scope, dropping any pending change.
 */
package dralalio.launcher.purchase.ui

import android.net.ConnectivityManager
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.purchase.NoNetworkErrorView
import app.purchase.NoNetworkListener
import app.purchase.PlayServicesErrorItem
import app.purchase.PurchaseFailedScreen
import app.purchase.PurchaseModel
import app.purchase.PurchaseNothingPurchasedSheet
import app.purchase.PurchaseSheet
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import dralalio.launcher.core.LauncherApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The Pro purchase screen: one bottom sheet at a time over an empty container, chosen from the
 * purchase model's state. Once billing is ready the store's products label the buttons and a button
 * starts the purchase of its product; without one it ends on the "not available" sheet.
 */
class PurchaseProActivity : AppCompatActivity(), CoroutineScope by MainScope(), PurchaseModel.StateListener,
    NoNetworkListener {
    class PromoState(val purchaseModel: PurchaseModel, val isEligible: Boolean)

    lateinit var promoState: PromoState
    /**
     * productDetails holds the first SUBS product and monthlyProductDetails the first INAPP one;
     * both stay null until queryProducts finds them, and a null one makes its button show the
     * error sheet.
     */
    var productDetails: SkuDetails? = null
    var monthlyProductDetails: SkuDetails? = null
    private lateinit var container: FrameLayout
    private var sheet: PurchaseSheet? = null

    fun contentContainer(): ViewGroup = container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        container = FrameLayout(this)
        setContentView(container)
        val model = LauncherApplication[this].purchaseModel
        promoState = PromoState(model, isEligible = false)
        model.byTree(this)
        // Starting through onRetry gives the first start and a later retry the same path.
        onRetry()
    }

    override fun onDestroy() {
        promoState.purchaseModel.removeListener(this)
        cancel()
        super.onDestroy()
    }

    private fun show(create: () -> PurchaseSheet) {
        // Taken before launching: the coroutine destroys this sheet and waits for its exit
        // animation, and only then builds, readies and stores the new one.
        val old = sheet
        launch {
            old?.destroyAndWaitForAnimation()
            sheet = create().also { it.onContentReady() }
        }
    }

    override fun onRetry() {
        val connectivity = getSystemService(ConnectivityManager::class.java)
        if (connectivity?.activeNetwork == null) {
            show { NoNetworkErrorView(this, this) }
        } else {
            show { PurchaseNothingPurchasedSheet(this) }
            promoState.purchaseModel.startPurchaseUpdates()
        }
    }

    override fun onStateChanged(event: PurchaseModel.WeatherEvent) {
        when {
            // Order matters: becoming Pro closes the screen even with an error set, and products
            // are fetched only while both are null, so a fetch that found nothing is tried again
            // on the next state change.
            event.state.isPro -> finish()
            promoState.purchaseModel.lastError != null -> show { PurchaseFailedScreen(this, promoState.purchaseModel) }
            productDetails == null && monthlyProductDetails == null -> queryProducts()
        }
    }

    /** Billing is ready: asks the store for its subscription and one-off products. */
    private fun queryProducts() = launch {
        val model = promoState.purchaseModel
        productDetails = model.queryProducts(BillingClient.SkuType.SUBS).firstOrNull()
        monthlyProductDetails = model.queryProducts(BillingClient.SkuType.INAPP).firstOrNull()
        // The sheet is rebuilt only when at least one product came back.
        if (productDetails != null || monthlyProductDetails != null) show { PurchaseNothingPurchasedSheet(this@PurchaseProActivity) }
    }

    /** Subscribe. */
    fun onPrimaryButtonClicked() = buy(productDetails)

    /** Buy once. */
    fun onSecondaryButtonClicked() = buy(monthlyProductDetails)

    private fun buy(details: SkuDetails?) {
        if (details != null) promoState.purchaseModel.launchBillingFlow(this, details) else show { PlayServicesErrorItem(this) }
    }
}
