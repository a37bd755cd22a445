// Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads), written from its
// callers in com.game.android.ads.admob.consent (AdListenerAdapter): a() when the banner has loaded,
// b() when it opens, c() when it closes again.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Abstract here, where the SDK's listener methods have empty bodies that a subclass may leave
     * alone.
     */
    public abstract void a();

    public abstract void b();

    public abstract void c();
}
