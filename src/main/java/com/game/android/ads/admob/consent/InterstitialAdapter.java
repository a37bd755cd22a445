/*
 * Interstitial ad unit that loads in onCancel, keeps the loaded ad in a field and shows it from
 * tryDisplay. InterstitialLoadCallback hands the loaded ad back through onDismissed, and onUpdate
 * drops it.
 */
package com.game.android.ads.admob.consent;

import android.app.Activity;

import com.b.e.engine.AppScreen;
import com.b.e.mediation.AdRequestInfo;
import com.b.e.mediation.AdUnit;
import com.b.e.mediation.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

class InterstitialAdapter extends AdUnit {
	private final Activity activity;

	private final String adUnitId;
	
	private InterstitialAd interstitialAd;

	public InterstitialAdapter(ConsentAdMobAdapter adapter, int type, int count, float weight, 
			String adUnitId, Activity activity) {
		super(adapter, type, count, weight);
    	this.activity = activity;
		this.adUnitId = adUnitId;
		
		setStateFlag(7);
	}

	@Override
	public void onUpdate() {
		super.onUpdate();
		interstitialAd = null;
	}
	
	@Override
	public void onCancel(AdRequestInfo cause) {
		super.onCancel(cause);
		
		ConsentAdMobAdapter adapter = (ConsentAdMobAdapter) getAdapter();
		// The request is built on the calling thread; the load itself is then posted to the UI
		// thread with a callback bound to this unit.
		com.google.android.gms.ads.AdRequest request = adapter.buildRequest();
		
		final InterstitialLoadCallback callback =
				new InterstitialLoadCallback(this);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				InterstitialAd.load(activity,
						adUnitId, request, callback);			
			}
		});
	}

	@Override
	public void onDismissed(Object payload) {
		super.onDismissed(payload);
		
		interstitialAd = (InterstitialAd) payload;
	}
	
	@Override
	protected boolean tryDisplay(AppScreen screen, AdRequest request) {
		if(super.tryDisplay(screen, request)) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
			    	// Checked when the posted task runs, not when tryDisplay returns true, so a
			    	// missing ad means nothing is shown even though true was returned.
			    	if (interstitialAd != null) {
			    		interstitialAd.show(activity);
			    	}
				}
			});
			return true;
		}
		return false;
	}
}
