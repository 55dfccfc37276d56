/*
 * Drives the Pro upgrade end to end under Robolectric: opening the purchase screen from home
 * through the event bus, buying through the test billing client, storing and acknowledging
 * purchases, and the licence check. The billing client's products and purchases are class-level
 * test lists that each test sets before a screen opens and that are emptied after it. The purchase
 * model, database and preferences all come from the shared application component. In every path
 * the user never becomes Pro.
 */
package app.purchase

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.PVException
import dralalio.launcher.util.SIException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.security.KeyPairGenerator
import java.security.Signature
import java.time.Duration
import com.android.billingclient.api.Purchase as StorePurchase

/** Pro purchase: the purchase screen, billing through the unpaid stand-in, and the licence gate. */
@RunWith(RobolectricTestRunner::class)
class ProPurchaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read goes back to the application component's current purchase model.
     */
    private val model get() = LauncherApplication[context].purchaseModel

    @After
    fun clearStore() {
        // The lists are set on the BillingClient class itself and would otherwise carry into the
        // next test.
        BillingClient.setPurchasesForTest(emptyList())
        BillingClient.setProductsForTest(emptyList())
    }

    /**
     * Each of the ten rounds advances the main looper's clock by 500 ms and gives worker threads
     * 50 ms, so five simulated seconds and half a real second in total.
     */
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); Thread.sleep(50) }

    /** The visible sheet shows [res]'s text. */
    private fun shows(root: View, res: Int) = ArrayList<View>().also { root.findViewsWithText(it, context.getString(res), View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    private fun openFromHome(): PurchaseProActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Posting the event makes home start the purchase screen; the started intent is taken from
        // the home shadow and used to build the screen, so it gets the same component and extras.
        LauncherApplication[context].eventBus.postEvent(HomeEvent.LAUNCH_PRO_UPGRADE)
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(PurchaseProActivity::class.java.name, intent.component?.className)
        // idle() lets the screen's first billing queries finish before callers inspect it.
        return Robolectric.buildActivity(PurchaseProActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Room rejects main-thread queries, so the DAO is read on the IO dispatcher and only the
     * tokens are returned.
     */
    private fun storedTokens() = runBlocking(Dispatchers.IO) {
        LauncherApplication[context].database.purchaseDao().getAll().map { it.purchaseToken }
    }

    @Test
    fun proUpgradeFromHomeShowsNothingPurchasedAndBuyingEndsOnNotAvailable() {
        val screen = openFromHome()
        val root = screen.contentContainer()
        assertNotNull(root.findViewById(R.id.help_button))
        // The starting state: not Pro, no recorded error, nothing stored.
        assertTrue(!model.state.isPro && model.lastError == null && storedTokens().isEmpty())

        // With no products configured, the primary button ends on the no-services message.
        root.findViewById<View>(R.id.button_primary)!!.performClick()
        idle()
        assertTrue(shows(root, R.string.error_no_play_services))
    }

    @Test
    fun aStoreSubscriptionLabelsSubscribeAndItsPurchaseEndsUnpaid() {
        // A subscription product whose price text the primary button's label must contain.
        val product = SkuDetails(BillingClient.SkuType.SUBS, "€2.99", "")
        BillingClient.setProductsForTest(listOf(product))
        val screen = openFromHome()
        val subscribe = screen.contentContainer().findViewById<TextView>(R.id.button_primary)
        assertTrue(subscribe.text.contains("€2.99"))

        subscribe.performClick()
        idle()
        // The flow was launched for exactly that product, yet no purchase came back, so Pro stays
        // off and the screen stays open.
        assertEquals(listOf(product), BillingClient.getStartedFlowsForTest())
        assertTrue(!model.state.isPro && !screen.isFinishing)
        // The store returned no one-off product: buying once is not available.
        screen.contentContainer().findViewById<View>(R.id.button_secondary).performClick()
        idle()
        assertTrue(shows(screen.contentContainer(), R.string.error_no_play_services))
    }

    @Test
    fun aStorePurchaseIsStoredAndAcknowledgedButTheLicenceGateKeepsProShut() {
        // A purchase the store already holds; it is picked up as soon as the screen opens.
        BillingClient.setPurchasesForTest(listOf(StorePurchase(context.packageName, "pro_sub", "token-1", 1L, false)))
        // Collection on and earlier reports cleared, so the last assertion sees only what this
        // test reported.
        FirebaseCrashlytics.getInstance().apply { setCrashlyticsCollectionEnabled(true); reports.clear() }
        val screen = openFromHome()

        // The purchase is saved under its token even though the licence check later refuses it.
        assertEquals(listOf("token-1"), storedTokens())
        // The refusal is recorded as error code 6, Pro stays off and the screen stays open showing
        // the failure text.
        assertTrue(!model.state.isPro && model.lastError?.code == 6 && !screen.isFinishing)
        assertTrue(shows(screen.contentContainer(), R.string.purchase_failed))
        // ErrorLog reports the refusal to crash reporting.
        assertTrue(FirebaseCrashlytics.getInstance().reports.any { "No licence key" in it })
    }

    @Test
    fun acknowledgingWhileDisconnectedFailsWithAPurchaseErrorAndReconnects() {
        val purchase = StorePurchase(context.packageName, "pro", "token-2", 1L, false)
        // With no billing connection the first call throws a PVException with code 6 that is
        // marked not retryable.
        val error = assertThrows(PVException::class.java) { runBlocking { model.processPurchase(purchase) } }
        assertTrue(error.code == 6 && !error.retryable)
        // Idling lets the client connect, after which the same purchase is processed without
        // throwing.
        idle()
        runBlocking { model.processPurchase(purchase) }
    }

    @Test
    fun licenceSignaturesVerifyOnlyWithTheMatchingKeyAndNoKeyMeansNoPro() {
        // A fresh 1024-bit RSA pair signs the data with SHA512withRSA; verifySignature must use
        // that algorithm to accept the signature.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val data = "token-3".toByteArray()
        val sign = Signature.getInstance("SHA512withRSA").run { initSign(keys.private); update(data); sign() }
        assertTrue(LicenseVerifier.verifySignature(keys.public, data, sign))
        // The same signature over different bytes must be rejected.
        assertFalse(LicenseVerifier.verifySignature(keys.public, "other".toByteArray(), sign))
        // No licence key is stored in the preferences, so building the verification key throws
        // SIException.
        assertThrows(SIException::class.java) { LicenseVerifier.createVerificationKey(context, model.preferences) }

        // The row carries a valid signature in default Base64, yet with no key handlePurchases
        // returns false for it, and false again for an empty list.
        val row = Purchase("token-3", "pro", 1L, "order", android.util.Base64.encodeToString(sign, 0), 0)
        assertFalse(handlePurchases(model, listOf(row)) || handlePurchases(model, emptyList()))
    }
}
