// Stand-in for Google Play Billing's BillingResult (com.android.billingclient.api), written from
// its callers in com.b.a.billing.GooglePlayBilling; a() is the response code (0 = OK, 1 = user canceled).
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int a() {
        return responseCode;
    }
}
