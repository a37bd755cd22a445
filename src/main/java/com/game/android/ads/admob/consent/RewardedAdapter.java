/*
 * Rewarded ad unit, always of type 1610, that follows the same load, store and show cycle as the
 * interstitial unit. It passes itself as the reward listener when showing, so an earned reward
 * reaches onLoaded with the reward item.
 */
package com.game.android.ads.admob.consent;

import android.app.Activity;

import com.b.e.engine.AppScreen;
import com.b.e.mediation.AdRequestInfo;
import com.b.e.mediation.AdUnit;
import com.b.e.mediation.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

class RewardedAdapter extends AdUnit implements OnUserEarnedRewardListener {
	private final Activity activity;

	private final String adUnitId;
	private RewardedAd rewardedAd;

	public RewardedAdapter(ConsentAdMobAdapter adapter, int count, float weight, 
			String adUnitId, Activity activity) {
		// The type is fixed here and matches the 1610 case in ConsentAdMobAdapter.createUnit.
		super(adapter, 1610, count, weight);
    	this.activity = activity;
		this.adUnitId = adUnitId;
		
		setStateFlag(23);
	}

	@Override
	public void onUpdate() {
		super.onUpdate();
		// Dropping the stored ad means tryDisplay shows nothing until a new load completes.
		rewardedAd = null;
	}
	
	@Override
	public void onCancel(AdRequestInfo cause) {
		super.onCancel(cause);
		
		ConsentAdMobAdapter adapter = (ConsentAdMobAdapter) getAdapter();
		com.google.android.gms.ads.AdRequest request = adapter.buildRequest();
		
		final RewardedLoadCallback callback =
				new RewardedLoadCallback(this);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Loaded on the UI thread; the callback stores the ad through onDismissed and
				// attaches the full-screen listener.
				RewardedAd.load(activity, 
						adUnitId, request, callback);			
			}
		});
	}

	@Override
	public void onUserEarnedReward(RewardItem item) {
		onLoaded(item);
	}

	@Override
	public void onDismissed(Object payload) {
		super.onDismissed(payload);

		rewardedAd = (RewardedAd) payload;
	}
	
	@Override
	protected boolean tryDisplay(AppScreen screen, AdRequest request) {
		if(super.tryDisplay(screen, request)) {
			// Captured here because inside the Runnable, this would refer to the Runnable.
			final OnUserEarnedRewardListener rewardListener = this;
			activity.runOnUiThread(new Runnable() {
				public void run() {
		    		// Like the interstitial unit, nothing is shown if no ad is loaded when it runs.
		    		RewardedAd ad = rewardedAd;
		    		if(ad != null) {
		    			ad.show(activity, rewardListener);
		    		}
				}
			});
			return true;
		}
		return false;
	}
}
