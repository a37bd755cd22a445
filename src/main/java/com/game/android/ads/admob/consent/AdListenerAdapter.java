/*
 * Forwards the banner AdView's listener callbacks to an AdUnit, always with a null payload,
 * because a banner has no loaded ad object to pass on.
 */
package com.game.android.ads.admob.consent;

import com.b.e.mediation.AdUnit;
import com.google.android.gms.ads.AdListener;

public class AdListenerAdapter extends AdListener {
	private final AdUnit listener;
	
	public AdListenerAdapter(AdUnit listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void a() {
		listener.onDismissed(null);
	}

	@Override
	public void b() {
		listener.onHidden(null);
	}

	@Override
	public void c() {
		listener.onClosed(null);
	}
}
