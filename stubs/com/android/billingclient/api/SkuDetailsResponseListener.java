// Stand-in for Google Play Billing's SkuDetailsResponseListener (com.android.billingclient.api), written from its
// callers in com.b.a.billing.GooglePlayBilling.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details);
}
