// Stand-in for the Google Mobile Ads SDK's LoadAdError (com.google.android.gms.ads), written from
// its callers in com.game.android.ads.admob.consent; a() is the error code.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code) {
        super(code);
    }
}
