/*
 * Holds the Pro state and tells listeners about it. A refresh reads the store's purchases, writes
 * them to the Purchase table, acknowledges the unacknowledged ones and verifies the stored rows;
 * only then does it set State.isPro and call refresh. The other setters only replace state, and
 * listeners hear of those changes at the next refresh call. handlePurchases checks a list of
 * purchases against LicenseVerifier, all or nothing.
 */
package app.purchase

import android.app.Activity
import android.content.Context
import android.util.Base64
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import dralalio.launcher.core.Launcher
import dralalio.launcher.util.PVException
import dralalio.launcher.util.SIException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import com.android.billingclient.api.Purchase as StorePurchase

/**
 * The Pro purchase state. Purchases come from the billing store (in this build a stand-in that
 * answers unpaid), are kept in the Purchase table and count as Pro only once LicenseVerifier
 * accepts them; without the licence key it accepts none.
 */
class PurchaseModel(private val launcher: Launcher) {
    /**
     * Immutable: each change makes a copy, so a WeatherEvent keeps the state it was built with.
     */
    data class State(
        val isPro: Boolean = false,
        val isActive: Boolean = false,
        val isPaused: Boolean = false,
        val isEnabled: Boolean = false,
    ) {
        val isSubscribed get() = isPro
    }

    class WeatherEvent(val state: State)

    interface StateListener {
        fun onStateChanged(event: WeatherEvent)
    }

    interface WeatherObserver {
        fun onWeatherEvent(event: WeatherEvent)
    }

    private val billingClient = BillingClient.newClient(launcher.context)
    private val stateListeners = ArrayList<StateListener>()
    private val observers = ArrayList<WeatherObserver>()
    private val store = Store()
    /**
     * Set when purchases exist but verification fails, or by setLastError; a later successful
     * refresh leaves it as it was.
     */
    private var error: PVException? = null

    val context: Context get() = launcher.context
    val preferences get() = launcher.sharedPreferences
    var state = State()
        private set
    val lastError get() = error

    /** The special offer comes from the offer server, which this build does not reach. */
    val isCooldownActive = false
    val specialOfferEndDate = 0L

    /**
     * Each read of result launches a new refresh on the launcher's scope; nothing is cached.
     */
    val purchaseCache = BillingConnection(launcher, billingClient, object : ResultSupplier<Unit> {
        override val result: Unit
            get() {
                launcher.launch { refreshJwtAndAcknowledgePurchases() }
            }
    })

    fun byTree(listener: StateListener) {
        stateListeners.add(listener)
    }

    fun removeListener(listener: StateListener) {
        stateListeners.remove(listener)
    }

    fun addListener(observer: WeatherObserver) {
        observers.add(observer)
    }

    fun setLastError(e: PVException?) {
        error = e
    }

    fun setPaused(value: Boolean) {
        state = state.copy(isPaused = value)
    }

    fun setEnabled(value: Boolean) {
        state = state.copy(isEnabled = value)
    }

    fun setProActive(value: Boolean) {
        state = state.copy(isActive = value)
    }

    /** Tells every listener the current state. */
    fun refresh() {
        val event = WeatherEvent(state)
        // Both loops run over copies, so a listener may add or remove listeners while it is being
        // told.
        stateListeners.toList().forEach { it.onStateChanged(event) }
        observers.toList().forEach { it.onWeatherEvent(event) }
    }

    /** Connects to the store; once connected the purchases are read, acknowledged and verified. */
    fun startPurchaseUpdates() {
        // Otherwise no refresh starts here; purchaseCache is only asked to connect.
        if (billingClient.isReady) {
            launcher.launch { refreshJwtAndAcknowledgePurchases() }
        } else {
            purchaseCache.tryConnect()
        }
    }

    fun reauthenticate() = startPurchaseUpdates()

    /** The store's products of [skuType] (BillingClient.SkuType). */
    suspend fun queryProducts(skuType: String): List<SkuDetails> = withContext(Dispatchers.IO) { billingClient.querySkuDetails(skuType) }

    /** Starts the store's purchase flow for [details]; once it ends, the purchases are read again. */
    fun launchBillingFlow(activity: Activity, details: SkuDetails) {
        billingClient.launchBillingFlow(activity, details)
        // Called as soon as launchBillingFlow returns.
        startPurchaseUpdates()
    }

    fun getStore() = store

    suspend fun refreshJwtAndAcknowledgePurchases() {
        val bought = restorePurchasesFromStore(this)
        withContext(Dispatchers.IO) {
            // Rows start with a null jwt and flags 0. They are saved first so that the
            // verification below reads them from the table.
            store.saveAll(bought.map { Purchase(it.purchaseToken, it.sku, it.purchaseTime, it.orderId, null, 0) })
        }
        // Purchases are acknowledged one at a time; each call waits until its AcknowledgeListener
        // resumes it.
        bought.filter { !it.isAcknowledged }.forEach { processPurchase(it) }
        val verified = withContext(Dispatchers.IO) {
            VerifyPurchasesContinuation(this@PurchaseModel, launcher.database.purchaseDao().getAll()).invokeSuspend()
        }
        if (bought.isNotEmpty() && !verified) {
            error = PVException(6, PurchaseWrapper(bought.first()), SIException("Licence refused."))
        }
        // The only place isPro changes; refresh then passes the new state to every listener.
        state = state.copy(isPro = verified)
        refresh()
    }

    suspend fun processPurchase(purchase: StorePurchase) = suspendCancellableCoroutine<Unit> {
        // Cancelling the calling coroutine ends the wait.
        billingClient.acknowledgePurchase(purchase.purchaseToken, AcknowledgeListener(it, this, purchase))
    }

    /** The store's purchases and their rows in the Purchase table. */
    inner class Store {
        suspend fun queryPurchases(): List<StorePurchase> =
            withContext(Dispatchers.IO) { billingClient.queryPurchases() }

        /**
         * Elements that are not Purchase rows are dropped, so a list of store purchases inserts
         * nothing.
         */
        fun saveAll(purchases: List<*>) =
            launcher.database.purchaseDao().insertAll(purchases.filterIsInstance<Purchase>())

        fun update(purchaseToken: String?, flags: Int) =
            launcher.database.purchaseDao().updateFlagsByToken(purchaseToken, flags)
    }
}

/** Blocking. True only when every purchase carries a licence that the licence key accepts. */
fun handlePurchases(model: PurchaseModel, purchases: List<Purchase>): Boolean = purchases.isNotEmpty() && try {
    // An empty list returns false before this runs; one key serves every purchase.
    val key = LicenseVerifier.createVerificationKey(model.context, model.preferences)
    // all stops at the first failing purchase, so one refusal makes the whole result false.
    purchases.all {
        LicenseVerifier.verifySignature(key.publicKey, it.purchaseToken?.toByteArray(), Base64.decode(it.jwt.orEmpty(), Base64.DEFAULT))
    }
} catch (e: Exception) {
    // Any exception, such as Base64 rejecting a malformed jwt, is logged and counts as refused.
    ErrorLog.logError(e, "Licence check refused")
    false
}
