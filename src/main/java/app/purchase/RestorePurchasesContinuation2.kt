/*
 * Returns the result of querying the model's store for existing purchases.
 */
package app.purchase

suspend fun restorePurchasesFromStore(model: PurchaseModel) =
    model.getStore().queryPurchases()
