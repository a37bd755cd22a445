// Stand-in for the Google Mobile Ads SDK's InterstitialAd (com.google.android.gms.ads.interstitial),
// written from its callers in com.game.android.ads.admob.consent. Every load succeeds on the main
// thread; show() starts the ad's screen (an intent with the ad unit and its request's network
// extras, which no activity of the stand-in answers, so nothing is drawn) and runs the callback as a
// real ad does when the user closes it at once: b() (shown), a() (impression), c() (dismissed). An
// ad shows only once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    /** Error code of a show that fails because the ad was already shown. */
    private static final int AD_REUSED = 1;
    private static final String ACTION_SHOW_AD = "stand-in.ads.SHOW_INTERSTITIAL";

    private final String adUnitId;
    private final AdRequest request;

    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        this.request = request;
    }

    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId, request));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(AD_REUSED));
            }
            return;
        }
        shown = true;
        activity.startActivity(new Intent(ACTION_SHOW_AD).putExtra("adUnitId", adUnitId).putExtras(request.toBundle()));
        // These callbacks run inside show() before it returns; the SDK calls them later, as the
        // ad's screen opens and closes.
        if (callback != null) {
            callback.b();
            callback.a();
            callback.c();
        }
    }
}
