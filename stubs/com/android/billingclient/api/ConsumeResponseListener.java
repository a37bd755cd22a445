// Stand-in for Google Play Billing's ConsumeResponseListener (com.android.billingclient.api), written from its
// callers in com.b.a.billing.GooglePlayBilling.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
