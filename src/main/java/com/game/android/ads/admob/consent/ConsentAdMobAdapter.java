/*
 * Top-level AdMob adapter that creates the ad units, passes app volume to the SDK and keeps ad
 * personalization in step with the consent SDK. onPrepare requests a consent update. The status
 * that comes back is parked in a field and applied on the next onValue call. setFlags2 writes a
 * consent choice back, and buildRequest reads getFlags2() to choose non-personalized requests. The
 * units call back into this class for adHost and buildRequest.
 */
package com.game.android.ads.admob.consent;

import android.app.Activity;
import android.os.Bundle;

import com.game.android.ads.admob.BaseAdapter;
import com.game.platform.view.ActivityViewRoot;
import com.dalravik.bank.AudioMixer;
import com.dalravik.bank.VolumeListener;
import com.b.e.engine.GameEngine;
import com.b.e.mediation.AdPlacement;
import com.b.e.mediation.AdUnit;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;
import java.util.List;

public class ConsentAdMobAdapter extends BaseAdapter implements VolumeListener, ConsentInfoUpdateListener {
	/**
	 * View host that the banner unit attaches its container to. It is taken from the engine's
	 * screen manager, which must be an ActivityViewRoot or the cast fails.
	 */
	final ActivityViewRoot adHost;
	
	private final Activity activity;

	private final String adUnitId;
	
	public ConsentAdMobAdapter(GameEngine engine, String adUnitId, 
			String id, AdPlacement[] config, Activity activity) {
		this(engine, adUnitId, id, getTestDeviceIds(), config, activity);
	}
	
	public ConsentAdMobAdapter(GameEngine engine, String adUnitId, 
			String id, String[] unitIds, AdPlacement[] config, Activity activity) {
    	super(engine, id, unitIds);
    	this.activity = activity;
    	adHost = (ActivityViewRoot) engine.getScreenManager();
    	this.adUnitId = adUnitId;
    	
		// With no placements, the adapter skips SDK setup, volume listening and unit creation, and
		// only sets flag value 128.
		if(config != null) {
	    	initialize();
			AudioMixer mixer = engine.getExtension();
			if(mixer != null) {
				mixer.addListener(this);
			}
			createUnits(config);
		}
		else {
			setFlagsValue(128);
		}
		// Sets these ids as test devices in the SDK's global request configuration; the shorter
		// constructor passes BaseAdapter's fixed list here.
		if(unitIds != null) {
			List<String> list = Arrays.asList(unitIds);
			MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(list).build());
		}
	}

	/**
	 * Maps NON_PERSONALIZED to 1, PERSONALIZED to 2, and anything else, null included, to 0.
	 * intToConsent is the inverse, where 0 or any other value gives UNKNOWN.
	 */
	static final int consentToInt(ConsentStatus consent) {
		if(ConsentStatus.NON_PERSONALIZED.equals(consent)) {
			return 1;
		}
		else
		if(ConsentStatus.PERSONALIZED.equals(consent)) {
			return 2;
		}
		else {
			return 0;
		}
	}
	private void updateConsent(ConsentStatus consent) {
		int ext = (ConsentInformation.getInstance(activity).e()) ? 1 : 0;
		getListener().applyState(consentToInt(consent), ext);
	}

	static final ConsentStatus intToConsent(int consent) {
		if(consent == 1) {
			return ConsentStatus.NON_PERSONALIZED;
		}
		else
		if(consent == 2) {
			return ConsentStatus.PERSONALIZED;
		}
		else {
			return ConsentStatus.UNKNOWN;
		}
	}
	
	private boolean initialized;
	
	private void initialize() {
    	if(!initialized) {
    		initialized = true;
			MobileAds.a(activity);
		}
    }
	
	@Override
	public void dispose() {
		AudioMixer mixer = getContext().getExtension();
		if(mixer != null) {
			mixer.removeListener(this);
		}
		super.dispose();
	}

	@Override
	protected AdUnit createUnit(AdPlacement config) {
		final int type = config.getType();
		// Types 1611 and 1612 both build an interstitial unit; any type other than the four listed
		// yields null.
		switch(type) {
		case 1610:
			return new RewardedAdapter(this, config.getCount(), config.getWeight(), config.getName(), activity);
		case 1611:
		case 1612:
			return new InterstitialAdapter(this, type, config.getCount(), config.getWeight(), config.getName(), activity);
		case 1613:
			return new BannerAdapter(this, type, config.getCount(), config.getWeight(), config.getName(), activity);
		default:
			return null;
		}
	}

	@Override
	public void onVolumeChanged(float value) {
		MobileAds.setAppVolume(value);
	}

	// Consent status received from the consent SDK, applied on the next value update.
	private ConsentStatus consentStatus;

	@Override
	public void onConsentInfoUpdated(ConsentStatus consentStatus) {
		this.consentStatus = consentStatus;
	}

	@Override
	public void onFailedToUpdateConsentInfo(String reason) {
		// Update failures are ignored.
	}

	@Override
	public void onValue(int volume) {
		super.onValue(volume);
		// Reads and clears the field so that each reported status is applied once.
		ConsentStatus consent = consentStatus;
		if(consent != null) {
			consentStatus = null;
			updateConsent(consent);
		}
	}
	
	@Override
	public void setFlags2(int flags) {
		super.setFlags2(flags);
		ConsentInformation consentInformation =
				ConsentInformation.getInstance(activity);
		ConsentStatus consent = consentInformation.f();
		ConsentStatus required = intToConsent(flags);
		// Writes only a known status that differs from the current one. For example, flags 2 while
		// the status is NON_PERSONALIZED sets PERSONALIZED, and flags 0 maps to UNKNOWN and
		// changes nothing.
		if(!required.equals(consent) && !ConsentStatus.UNKNOWN.equals(required)) {
			consentInformation.setConsentStatus(required);
		}
	}

	AdRequest buildRequest() {
		AdRequest.Builder request = new AdRequest.Builder();
		
		getUnitIds();
		// Value 1 matches NON_PERSONALIZED in consentToInt, so the npa extra is added only then;
		// any other value gives a plain request.
		if(getFlags2() == 1) {
	        // Tells the SDK to only request non-personalized ads.
	        Bundle extras = new Bundle();
	        extras.putString("npa", "1");
	        request.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}
		
		return request.build();
	}
	
	@Override
	protected void onPrepare() {
		super.onPrepare();
		ConsentInformation consentInformation = 
				ConsentInformation.getInstance(activity);
		consentInformation.requestConsentInfoUpdate(new String[] {getUnitId()}, this);

	}
	
}
