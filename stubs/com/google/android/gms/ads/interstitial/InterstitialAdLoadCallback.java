// Stand-in for the Google Mobile Ads SDK's InterstitialAdLoadCallback
// (com.google.android.gms.ads.interstitial), written from its callers in
// com.game.android.ads.admob.consent (InterstitialLoadCallback).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public abstract void onAdLoaded(InterstitialAd ad);

    /**
     * Abstract here, where the SDK's load callback has empty method bodies to override at will.
     */
    public abstract void onAdFailedToLoad(LoadAdError error);
}
