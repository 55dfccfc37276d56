/*
 * Suspending wrapper that has the purchase model refresh its JWT and acknowledge purchases.
 */
package app.purchase

suspend fun innerAcknowledgeCoroutine(purchaseModel: PurchaseModel) {
    purchaseModel.refreshJwtAndAcknowledgePurchases()
}
