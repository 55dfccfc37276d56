// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
// The stand-in store offers no products, so nothing hands out an instance.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String price;
    private final String freeTrialPeriod;

    public SkuDetails(String price, String freeTrialPeriod) {
        this.price = price;
        this.freeTrialPeriod = freeTrialPeriod;
    }

    public String getPrice() { return price; }

    /** ISO 8601 period such as "P1W", or "" without a trial. */
    public String getFreeTrialPeriod() { return freeTrialPeriod; }
}
