// Stand-in for Google's consent SDK ConsentStatus (com.google.ads.consent), written from its
// callers in com.game.android.ads.admob.consent (ConsentAdMobAdapter).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
