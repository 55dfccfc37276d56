// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
// The stand-in store holds no purchases; only a test may build one.
package com.android.billingclient.api;

public final class Purchase {
    private final String packageName;
    private final String sku;
    private final String purchaseToken;
    private final long purchaseTime;
    private final boolean acknowledged;

    public Purchase(String packageName, String sku, String purchaseToken, long purchaseTime, boolean acknowledged) {
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.acknowledged = acknowledged;
    }

    public String getPackageName() { return packageName; }

    public String getSku() { return sku; }

    public String getPurchaseToken() { return purchaseToken; }

    public long getPurchaseTime() { return purchaseTime; }

    public String getOrderId() { return "GPA." + purchaseToken; }

    public boolean isAcknowledged() { return acknowledged; }

    public boolean isAutoRenewing() { return sku != null && sku.contains("sub"); }

    /** 1 = PURCHASED. */
    public int getPurchaseState() { return 1; }
}
