// Stand-in for the Google Mobile Ads SDK's RewardedAdLoadCallback (com.google.android.gms.ads.rewarded),
// written from its callers in com.game.android.ads.admob.consent (RewardedLoadCallback).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public abstract void onAdLoaded(RewardedAd ad);

    /**
     * Abstract here, where the SDK's load callback has empty method bodies to override at will.
     */
    public abstract void onAdFailedToLoad(LoadAdError error);
}
