// Stand-in for the Google Mobile Ads SDK's RequestConfiguration (com.google.android.gms.ads),
// written from its callers in com.game.android.ads.admob.consent (ConsentAdMobAdapter). The
// stand-in ads are test ads on every device, so the test device list changes nothing.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    private RequestConfiguration() {
    }

    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
