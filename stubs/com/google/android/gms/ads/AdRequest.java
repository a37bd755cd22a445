// Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads), written from its
// callers in com.game.android.ads.admob.consent. The stand-in ads are the same for every request;
// a request keeps the network extras the code adds (such as non-personalized ads), as the SDK's
// does, and the stand-in's ad screen carries them.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    /** The network extras, each under its adapter class's name, as the stand-in's ad screen takes them. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<Class<?>, Bundle> extras : networkExtras.entrySet()) {
            bundle.putBundle(extras.getKey().getName(), extras.getValue());
        }
        return bundle;
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(networkExtras));
        }
    }
}
