/*
 * Full-screen content callback that both load callbacks attach to each loaded ad. It forwards the
 * ad's events to the owning AdUnit with that ad as payload.
 */
package com.game.android.ads.admob.consent;

import com.b.e.mediation.AdUnit;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AdLoadListener extends FullScreenContentCallback {
	private final AdUnit listener;
	private final Object payload;
	
	public AdLoadListener(AdUnit listener, Object payload) {
		super();
		this.listener = listener;
		this.payload = payload;
	}

	@Override
	public void a() {}

	@Override
	public void onAdFailedToShowFullScreenContent(AdError error) {
		listener.onVisibilityChanged(payload, false);
	}

	@Override
	public void b() {
		listener.onHidden(payload);
	}

	@Override
	public void c() {
		listener.onClosed(payload);
	}
}
