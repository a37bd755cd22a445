/*
 * Banner ad unit that builds one AdView, wrapped in a FrameLayout, at construction and reuses it.
 * onCancel loads the view with a request from the parent adapter. tryDisplay and hideAd add or
 * remove the wrapper on the adapter's view host, and process applies layout parameters from each
 * request. Every view call is posted to the activity's UI thread, so the change may happen after
 * the method has returned.
 */
package com.game.android.ads.admob.consent;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.b.e.mediation.AdUnit;
import com.game.platform.android.layout.LayoutParamsFactory;
import com.b.e.engine.AppScreen;
import com.b.e.mediation.AdRequestInfo;
import com.b.e.mediation.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

class BannerAdapter extends AdUnit {
	private final Activity activity;

	private final AdSize adSize;
	
	private AdView adView;
	private ViewGroup container;

	private final float density;
	
	public BannerAdapter(ConsentAdMobAdapter adapter, int type, int count, float weight, 
			String adUnitId, Activity activity) {
		super(adapter, type, count, weight);

    	this.activity = activity;
		
    	adSize = AdSize.a;

		adView = new AdView(activity);
		adView.setAdUnitId(adUnitId);
		adView.setAdSize(adSize);
		
        // Set an AdListener for the AdView.
		adView.setAdListener(new AdListenerAdapter(this));

		Context app = activity.getApplicationContext();
		// The wrapper, not the AdView, is what tryDisplay and hideAd attach to and detach from the
		// host.
		ViewGroup container = new FrameLayout(app);

		container.addView(adView);
		
		this.container = container;
		
		// Pixel density is read once here and used by getPrice and getFloor.
		density = app.getResources().getDisplayMetrics().density;
		
		setStateFlag(8);
	}
	

	@Override
	public void onUpdate() {
		super.onUpdate();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				adView.b();
			}
		});
	}
	
	@Override
	protected void process(final AdRequest request) {
		final ViewGroup.LayoutParams layoutParams = 
				LayoutParamsFactory.createLayoutParams(request);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				adView.setLayoutParams(layoutParams);
			}
		});		
	}
	
	@Override
	public void onCancel(AdRequestInfo cause) {
		super.onCancel(cause);
		ConsentAdMobAdapter adapter = (ConsentAdMobAdapter) getAdapter();
		// The request is built on the calling thread, so its non-personalized setting reflects
		// getFlags2() at the time onCancel runs.
		com.google.android.gms.ads.AdRequest request = adapter.buildRequest();
		activity.runOnUiThread(new Runnable() {
			public void run() {
		    	adView.loadAd(request);
		    }
		});
	}

	@Override
	protected boolean tryDisplay(AppScreen screen, AdRequest request) {
		if(super.tryDisplay(screen, request)) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					ConsentAdMobAdapter adapter = (ConsentAdMobAdapter) getAdapter();
			    	
					// The containment check keeps the wrapper from being added twice when
					// tryDisplay succeeds more than once.
					if(!adapter.adHost.containsView(container)) {
						adapter.adHost.addChildView(container);
					}
				}
			});
			return true;
		}
		return false;
	}

	@Override
	public final float getPrice() {
		// Scaled by density: with density 2.0 the result is twice the adSize value.
		return adSize.b() * density;
	}

	@Override
	protected boolean hideAd(AppScreen screen, AdRequest request) {
		if(super.hideAd(screen, request)) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					ConsentAdMobAdapter adapter = (ConsentAdMobAdapter) getAdapter();
			    	
					if(adapter.adHost.containsView(container)) {
						adapter.adHost.removeChildView(container);
					}
				}
			});
			return true;
		}
		return false;
	}
	
	@Override
	public final float getFloor() {
		return adSize.a() * density;
	}
}
