// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
// It connects at once and answers unpaid: no purchases, unless a test sets some with
// setPurchasesForTest.
package com.android.billingclient.api;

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

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build());
    }

    /** The purchases the store holds for this user (none, unless a test set some). */
    public List<Purchase> queryPurchases() {
        return new ArrayList<>(testPurchases);
    }

    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener listener) {
        int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        listener.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(code).build());
    }
}
