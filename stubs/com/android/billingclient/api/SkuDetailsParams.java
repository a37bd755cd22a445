// Stand-in for Google Play Billing's SkuDetailsParams (com.android.billingclient.api), written from
// its callers in com.b.a.billing.GooglePlayBilling.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    final List<String> skus;
    final String type;

    private SkuDetailsParams(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<String> skus = new ArrayList<>();
        private String type;

        public Builder setSkusList(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            // Builds with no type or no list set, where the real builder throws
            // IllegalArgumentException for either.
            return new SkuDetailsParams(skus, type);
        }
    }
}
