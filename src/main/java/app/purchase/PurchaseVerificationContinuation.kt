/*
 * Calls the model to refresh its token and acknowledge purchases six times in all, keeping backoff
 * and failure counts in caller-owned holders. Retryable errors raise the backoff and, once two
 * have been counted, skip straight to the next attempt. Other failures record the error, may pause
 * or re-authenticate the model, then sleep and double the backoff. Afterwards pro status is
 * cleared, and the model is paused unless some attempt succeeded.
 */
package app.purchase

import dralalio.launcher.util.PVException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private suspend fun runPurchaseVerification(
    scope: CoroutineScope,
    model: PurchaseModel,
    backoff: BackoffHolder,
    failures: IntHolder,
    retryableFailures: IntHolder
) {
    var verificationSuccessful = false
    var attempts = 0
    val maxAttempts = 6

    // Every attempt is run, even after a successful one
    while (attempts < maxAttempts) {
        val attempt = attempts
        try {
            val attemptMessage = "refreshJwtAndAcknowledgePurchases (attempt #$attempt)"
            withContext(Dispatchers.IO) {
                model.refreshJwtAndAcknowledgePurchases()
            }
            verificationSuccessful = true
            attempts++
        } catch (e: PVException) {
            val failureMessage = "Verification failed: $e"
            if (e.retryable) {
                // Sets the backoff to at least 6000 ms and keeps any larger value left by earlier
                // doubling.
                backoff.value = if (backoff.value < 6000L) 6000L else backoff.value
                failures.value += 1
                retryableFailures.value += 1
                // From the second retryable failure on, go straight to the next attempt
                if (retryableFailures.value >= 2) {
                    attempts++
                    continue
                }
            }
            model.setLastError(e)
            // The failure count grows only on retryable errors, so a non-retryable error pauses
            // here only if the shared counter has already reached four.
            if (failures.value >= 4) {
                model.setPaused(true)
                model.refresh()
            }
            if (e.isAuthError()) {
                model.setEnabled(true)
                model.setPaused(true)
                model.refresh()
                model.reauthenticate()
                model.setEnabled(false)
                model.setPaused(false)
                model.refresh()
            }
            delay(backoff.value)
            // For example, 6000 becomes 12000, and the next doubling to 24000 is capped at 16000.
            backoff.value = (backoff.value * 2.0).toLong().coerceAtMost(16000L)
            attempts++
        }
    }

    val finishMessage = "finishing verification: verificationSuccessful=$verificationSuccessful"
    model.setProActive(false)

    if (verificationSuccessful) {
        model.setLastError(null)
    } else {
        model.setPaused(true)
    }

    model.refresh()
}

private data class BackoffHolder(var value: Long)

