/*
 * A single static entry point that passes the work to the ad cache by calling its prepareModules.
 */
package com.b.a.ads;

import android.app.Activity;

import com.b.e.engine.GameEngine;
import com.b.e.mediation.AdCache;

/**
 * Asks for the user's ad tracking consent as soon as the ad networks are in place, before the game
 * starts: each network that takes consent requests the status it will apply.
 */
public abstract class AdTrackingHelper {
    public static void requestAdTracking(GameEngine game, Activity activity, AdCache adCache) {
        adCache.prepareModules();
    }
}
