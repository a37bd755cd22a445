/*
 * Pairs a slot with the screen kept in the inherited Box value; AdManager.createInstance reads the
 * slot to build an AdRequest.
 */
package com.b.e.mediation;

import com.b.e.engine.AppScreen;
import com.core.util.Box;

public class AdRequestParams extends Box {
    private final AdSlot slot;

    public AdRequestParams(AdSlot adSlot, AppScreen appScreen) {
        this.slot = adSlot;
        this.value = appScreen;
    }

    public final AdSlot getSlot() {
        return this.slot;
    }

    public final AppScreen getEntity() {
        return (AppScreen) this.value;
    }
}
