/*
 * Wraps handlePurchases so that a caller gets verification's Boolean result.
 */
package app.purchase

class VerifyPurchasesContinuation(
    private val model: PurchaseModel,
    private val purchases: List<Purchase>
) {
    fun invokeSuspend(): Boolean = handlePurchases(model, purchases)
}
