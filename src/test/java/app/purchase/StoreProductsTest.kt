package app.purchase

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.ui.HomeActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The purchase screen asks the billing stand-in for its products once billing is ready. */
@RunWith(RobolectricTestRunner::class)
class StoreProductsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun clearStoreProducts() = BillingClient.setProductsForTest(emptyList())

    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); Thread.sleep(50) }

    @Test
    fun aStoreSubscriptionLabelsSubscribeAndItsPurchaseEndsUnpaid() {
        val product = SkuDetails(BillingClient.SkuType.SUBS, "€2.99", "")
        BillingClient.setProductsForTest(listOf(product))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        LauncherApplication[context].eventBus.postEvent(HomeEvent.LAUNCH_PRO_UPGRADE)
        val screen = Robolectric.buildActivity(PurchaseProActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        idle()
        val subscribe = screen.contentContainer().findViewById<TextView>(R.id.button_primary)
        assertTrue(subscribe.text.contains("€2.99"))

        subscribe.performClick()
        idle()
        assertEquals(listOf(product), BillingClient.getStartedFlowsForTest())
        assertTrue(!LauncherApplication[context].purchaseModel.state.isPro && !screen.isFinishing)
        // The store returned no one-off product: buying once is not available.
        screen.contentContainer().findViewById<View>(R.id.button_secondary).performClick()
        idle()
        val shown = ArrayList<View>().also {
            screen.contentContainer().findViewsWithText(it, context.getString(R.string.error_no_play_services), View.FIND_VIEWS_WITH_TEXT)
        }
        assertTrue(shown.isNotEmpty())
    }
}
