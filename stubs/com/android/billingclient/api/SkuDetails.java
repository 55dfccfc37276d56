// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
// The stand-in store offers no products; only a test may build one.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String type;
    private final String price;
    private final String freeTrialPeriod;

    public SkuDetails(String type, String price, String freeTrialPeriod) {
        this.type = type;
        this.price = price;
        this.freeTrialPeriod = freeTrialPeriod;
    }

    /** BillingClient.SkuType.SUBS or INAPP. */
    public String getType() { return type; }

    public String getPrice() { return price; }

    /** ISO 8601 period such as "P1W", or "" without a trial. */
    public String getFreeTrialPeriod() { return freeTrialPeriod; }
}
