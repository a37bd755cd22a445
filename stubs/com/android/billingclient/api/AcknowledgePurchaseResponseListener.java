// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (com.android.billingclient.api), written from its
// callers in com.b.a.billing.GooglePlayBilling.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
