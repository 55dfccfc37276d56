/*
 * Verifies the purchases off the caller's thread and starts purchase updates only after
 * verification succeeds.
 */
package app.purchase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CompareAndVerifyContinuation(
    private val model: PurchaseModel,
    private val purchases: List<Purchase>
) {
    suspend fun invokeSuspend() {
        val verified = withContext(Dispatchers.IO) {
            VerifyPurchasesContinuation(model, purchases).invokeSuspend()
        }

        // A false result leaves updates unstarted, and nothing is retried.
        if (verified) {
            model.startPurchaseUpdates()
        }
    }
}
