package app.purchase

/**
 * Suspends until the model has processed this single purchase entry.
 */
suspend fun acknowledgeCoroutine(
    purchase: PurchaseEntry,
    purchaseModel: PurchaseModel,
    keyInfo: LicenseVerifier.KeyInfo
) {
    purchaseModel.processPurchase(purchase)
}
