// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
// It connects at once and answers unpaid: no products and no purchases, unless a test sets some
// with setProductsForTest or setPurchasesForTest, and a purchase flow takes no payment.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static List<SkuDetails> testProducts = Collections.emptyList();
    private static final List<SkuDetails> startedFlows = new ArrayList<>();
    private static List<Purchase> testPurchases = Collections.emptyList();
    private boolean ready;

    private BillingClient() {
    }

    public static BillingClient newClient(Context context) {
        return new BillingClient();
    }

    /** Test-only: the purchases the stand-in store answers with. */
    public static void setPurchasesForTest(List<Purchase> purchases) {
        testPurchases = new ArrayList<>(purchases);
    }

    /** Test-only: the products the stand-in store offers. */
    public static void setProductsForTest(List<SkuDetails> products) {
        testProducts = new ArrayList<>(products);
        startedFlows.clear();
    }

    /** Test-only: the products whose purchase flow was started. */
    public static List<SkuDetails> getStartedFlowsForTest() {
        return new ArrayList<>(startedFlows);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Marks the client ready and reports OK at once on the calling thread, whereas the Play
     * Billing library connects asynchronously and can report a failure or a later disconnection.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build());
    }

    /** The purchases the store holds for this user (none, unless a test set some). */
    public List<Purchase> queryPurchases() {
        return new ArrayList<>(testPurchases);
    }

    /** The store's products of this type (none, unless a test set some). */
    public List<SkuDetails> querySkuDetails(String skuType) {
        List<SkuDetails> products = new ArrayList<>();
        for (SkuDetails details : testProducts) {
            if (details.getType().equals(skuType)) products.add(details);
        }
        return products;
    }

    /** Starts the purchase flow for a product; the stand-in store takes no payment, so the user ends it unpaid. */
    public BillingResult launchBillingFlow(Activity activity, SkuDetails details) {
        startedFlows.add(details);
        // The library returns OK here when the flow launches and reports the outcome through its
        // PurchasesUpdatedListener.
        return BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED).build();
    }

    /**
     * The token is never checked; any token gets OK while connected.
     */
    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener listener) {
        int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        listener.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(code).build());
    }
}
