/*
 * Saves every restored purchase in the store, then updates each purchase in the list with adjusted
 * flags, keyed by its purchase token.
 */
package app.purchase

class RestorePurchasesContinuation3(
    private val model: PurchaseModel,
    private val restoredPurchases: ObjectHolder,
    private val purchaseList: ObjectHolder
) {
    fun invokeSuspend() {
        model.getStore().saveAll(restoredPurchases.value as List<*>)

        val purchaseList = purchaseList.value as List<Purchase>
        for (purchase in purchaseList) {
            // Clear flag 16 and set flags 1, 2, 4 and 8
            val state = purchase.flags and 16.inv() or 1 or 2 or 8 or 4
            // Flags 16 are stored as 15, and flags 32 as 47.
            model.getStore().update(purchase.purchaseToken, state)
        }
    }
}
