// Stand-in for the Google Mobile Ads SDK's MobileAds (com.google.android.gms.ads), written from its
// callers in com.game.android.ads.admob.consent (ConsentAdMobAdapter). The stand-in ads need no
// start-up and play no sound, so initializing, the request configuration and the app volume change
// nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Initializes the SDK. */
    public static void a(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static void setAppVolume(float volume) {
    }
}
