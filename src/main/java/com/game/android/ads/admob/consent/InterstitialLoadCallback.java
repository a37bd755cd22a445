/*
 * Load callback for interstitials. It hands the loaded ad to its AdUnit through onDismissed and
 * attaches an AdLoadListener that carries that same ad.
 */
package com.game.android.ads.admob.consent;

import com.b.e.mediation.AdUnit;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialLoadCallback extends InterstitialAdLoadCallback {
	private final AdUnit listener;

	public InterstitialLoadCallback(AdUnit listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void onAdLoaded(InterstitialAd ad) {
		listener.onDismissed(ad);
		ad.setFullScreenContentCallback(new AdLoadListener(listener, ad));
	}

	@Override
	public void onAdFailedToLoad(LoadAdError error) {
		// A failed load is reported as a visibility change with no payload.
		listener.onVisibilityChanged(null, error.a() == 1);
	}
}
