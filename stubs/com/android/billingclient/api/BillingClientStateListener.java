// Stand-in for Google Play Billing's BillingClientStateListener (com.android.billingclient.api),
// written from its callers in com.b.a.billing.GooglePlayBilling.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
