/*
 * Suspending entry point that passes a single purchase to the purchase model for processing.
 */
package app.purchase

import com.android.billingclient.api.Purchase as PurchaseEntry

suspend fun acknowledgeCoroutine(
    purchase: PurchaseEntry,
    purchaseModel: PurchaseModel,
    keyInfo: LicenseVerifier.KeyInfo
) {
    purchaseModel.processPurchase(purchase)
}
