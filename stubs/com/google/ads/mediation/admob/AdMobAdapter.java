// Stand-in for the Google Mobile Ads SDK's AdMob network adapter class
// (com.google.ads.mediation.admob.AdMobAdapter), written from its callers in
// com.game.android.ads.admob.consent (ConsentAdMobAdapter), which use it only as the key of the
// network extras of a request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
