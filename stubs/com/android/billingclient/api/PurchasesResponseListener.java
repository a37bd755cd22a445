// Stand-in for Google Play Billing's PurchasesResponseListener (com.android.billingclient.api), written from its
// callers in com.b.a.billing.GooglePlayBilling.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
