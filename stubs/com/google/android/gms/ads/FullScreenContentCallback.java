// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (com.google.android.gms.ads),
// written from its callers in com.game.android.ads.admob.consent (AdLoadListener): b() when the ad
// shows, a() for its impression, c() when it is dismissed, and the failure callback when it cannot
// be shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    /**
     * Abstract here, where the SDK's callback methods have empty bodies that a subclass may leave
     * alone.
     */
    public abstract void a();

    public abstract void b();

    public abstract void c();

    public abstract void onAdFailedToShowFullScreenContent(AdError error);
}
