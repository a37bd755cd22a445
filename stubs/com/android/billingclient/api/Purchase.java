// Stand-in for Google Play Billing's Purchase (com.android.billingclient.api), written from its
// callers in com.b.a.billing.GooglePlayBilling. The stand-in store never makes one (it answers
// unpaid); a test builds one itself and hands it to the listener to act as an owned product.
package com.android.billingclient.api;

import java.util.ArrayList;

public final class Purchase {
    private final String productId;
    private final String purchaseToken;
    private final String orderId;
    private final long purchaseTime;
    private final String signature;

    /**
     * Takes each field directly with no check; the real class is built from the store's JSON and
     * signature.
     */
    public Purchase(String productId, String purchaseToken, String orderId, long purchaseTime, String signature) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.signature = signature;
    }

    /** Purchase time in milliseconds. */
    public long a() {
        return purchaseTime;
    }

    /** The store's signature of the purchase. */
    public String b() {
        return signature;
    }

    /** Order id, used as the transaction id. */
    public String c() {
        return orderId;
    }

    /** Token that consume and acknowledge calls name the purchase by. */
    public String e() {
        return purchaseToken;
    }

    /** Product ids bought in this purchase. */
    public ArrayList<String> g() {
        // Always exactly one id, the one given to the constructor.
        ArrayList<String> ids = new ArrayList<>();
        ids.add(productId);
        return ids;
    }
}
