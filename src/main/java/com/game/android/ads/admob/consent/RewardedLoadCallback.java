/*
 * Rewarded counterpart of InterstitialLoadCallback, typed to RewardedAdapter. A loaded ad is
 * stored through onDismissed and gets an AdLoadListener with the ad as payload, while a failed
 * load reports a visibility change with no payload.
 */
package com.game.android.ads.admob.consent;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedLoadCallback extends RewardedAdLoadCallback {
	private final RewardedAdapter owner;
	
	public RewardedLoadCallback(RewardedAdapter owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onAdLoaded(RewardedAd ad) {
		owner.onDismissed(ad);
		ad.setFullScreenContentCallback(new AdLoadListener(owner, ad));
	}

	@Override
	public void onAdFailedToLoad(LoadAdError error) {
		owner.onVisibilityChanged(null, error.a() == 1);
	}
}
