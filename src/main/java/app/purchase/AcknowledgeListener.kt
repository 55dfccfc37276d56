/*
 * Bridges the billing library's acknowledgment callback to a suspended coroutine: an OK response
 * refreshes the purchase model and resumes normally, while every other response code resumes it
 * with an exception wrapping the result.
 */
package app.purchase

import dralalio.launcher.util.BRException
import dralalio.launcher.util.PVException
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class AcknowledgeListener(
    private val continuation: CancellableContinuation<Unit>,
    private val purchaseModel: PurchaseModel,
    private val purchase: Purchase
    ) : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        // A disconnected service triggers a reconnect attempt, unavailable and ERROR codes skip
        // the extra report, and all other codes are reported; every non-OK branch then falls
        // through to the failure path below.
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                purchaseModel.refresh()
                continuation.resume(Unit)
                // Returning here keeps the failure path from resuming the continuation a second
                // time, which would throw.
                return
            }
            BillingResponseCode.SERVICE_DISCONNECTED -> purchaseModel.purchaseCache.tryConnect()
            BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingResponseCode.ERROR -> {}
            else -> ErrorLog.report(BRException(billingResult))
        }

        // Every non-OK result is logged and fails the acknowledgment
        val brException = BRException(billingResult)
        ErrorLog.logError(brException, "Acknowledgment failed")
        continuation.resumeWithException(PVException(if(brException.isRecoverable) 0 else 6, PurchaseWrapper(purchase), BRException(billingResult)))
    }
}
