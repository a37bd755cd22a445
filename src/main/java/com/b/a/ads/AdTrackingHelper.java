package com.b.a.ads;

import android.app.Activity;

import com.b.e.engine.GameEngine;
import com.b.e.mediation.AdCache;
import com.game.android.ads.admob.consent.ConsentAdMobAdapter;

/**
 * Asks for the user's ad tracking consent once the ad networks are in place: each network that
 * takes consent requests the consent status it will apply.
 */
public abstract class AdTrackingHelper {
    public static void requestAdTracking(GameEngine game, Activity activity, AdCache adCache) {
        for (int i = 0; i < adCache.getModuleCount(); i++) {
            if (adCache.getModule(i) instanceof ConsentAdMobAdapter) {
                ((ConsentAdMobAdapter) adCache.getModule(i)).requestConsentInfo();
            }
        }
    }
}
