// Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads), written from its
// callers in com.game.android.ads.admob.consent. The stand-in ads are the same for every request,
// so the extras the code adds (such as non-personalized ads) change nothing.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
