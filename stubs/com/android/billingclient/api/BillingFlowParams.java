// Stand-in for Google Play Billing's BillingFlowParams (com.android.billingclient.api), written from
// its callers in com.b.a.billing.GooglePlayBilling.
package com.android.billingclient.api;

public final class BillingFlowParams {
    final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            // Builds even with no SkuDetails set, where the real builder throws
            // IllegalArgumentException.
            return new BillingFlowParams(skuDetails);
        }
    }
}
