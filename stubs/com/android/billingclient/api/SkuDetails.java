// Stand-in for Google Play Billing's SkuDetails (com.android.billingclient.api), written from its
// callers in com.b.a.billing.GooglePlayBilling: c() is the product id, b() the store's price text.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String productId;
    private final String price;

    /**
     * Takes fields directly; the real constructor parses the store's JSON and can throw
     * JSONException.
     */
    public SkuDetails(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    /** Price text as the store shows it; null when the store gives none. */
    public String b() {
        return price;
    }

    public String c() {
        return productId;
    }
}
