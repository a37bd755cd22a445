// Stand-in for the Google Mobile Ads SDK's AdError (com.google.android.gms.ads), written from its
// callers in com.game.android.ads.admob.consent; a() is the error code.
package com.google.android.gms.ads;

public class AdError {
    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
