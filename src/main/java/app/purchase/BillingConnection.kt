/*
 * Keeps a Play Billing client connected. tryConnect launches a single connect coroutine that runs
 * attempts through IndexUtils.retry; each attempt calls startConnection and suspends until
 * onBillingSetupFinished forwards the setup result through an unbounded channel. The response code
 * decides whether the attempt reads onReady.result, only reports, or throws. A service disconnect
 * schedules another tryConnect after a delay.
 */
package app.purchase

import dralalio.launcher.util.BRException
import dralalio.launcher.util.IndexUtils
import dralalio.launcher.util.logError
import dralalio.launcher.util.reportBillingResult
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class BillingConnection(
    private val scope: CoroutineScope,
    private val billingClient: BillingClient,
    private val onReady: ResultSupplier<Unit>
) : BillingClientStateListener {
    // Setup results reported by the billing client, consumed by the connect loop
    private val resultChannel = Channel<BillingResult>(capacity = Channel.UNLIMITED)
    /**
     * Guards against overlapping connect loops: only the caller that flips it from false starts
     * one.
     */
    private val connecting = AtomicBoolean(false)

    fun tryConnect() {
        // Checking isReady first means a connected client never sets the flag; getAndSet makes
        // concurrent callers return.
        if (billingClient.isReady || connecting.getAndSet(true)) return
        scope.launch {
            IndexUtils.retry(6, 4000) { attempt ->
                if (billingClient.isReady) {
                    onReady.result
                    return@retry
                }

                billingClient.startConnection(this@BillingConnection)
                // Suspends until the listener callback delivers; unlimited capacity means trySend
                // never drops a result.
                val br = resultChannel.receive()
                when (br.responseCode) {
                    BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                        br.reportBillingResult()
                    }

                    // Disconnects throw out of the attempt, whereas timeouts and unavailability
                    // above are only reported.
                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> throw BRException(br)

                    BillingClient.BillingResponseCode.OK -> onReady.result
                    else -> {
                        BRException(br).also { e ->
                            e.logError()
                            throw e
                        }
                    }
                }
            }
            // Reached only when retry returns normally, letting later tryConnect calls start
            // again.
            connecting.set(false)
        }
    }

    override fun onBillingServiceDisconnected() {
        scope.launch {
            delay(8000L)
            tryConnect()
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        resultChannel.trySend(billingResult)
    }

    companion object
}
