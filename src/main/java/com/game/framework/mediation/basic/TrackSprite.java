/*
 * Ad slot that binds a product to the base slot settings. AdvertScene matches it by product
 * identity, and EntityFactory builds a scene from it.
 */
package com.game.framework.mediation.basic;

import com.b.e.mediation.AdAdapter;
import com.b.e.mediation.AdSlot;
import com.b.e.mediation.AdUnit;
import com.b.e.purchase.Product;

public class TrackSprite extends AdSlot {
    private final Product track;

    public TrackSprite(AdAdapter adapter, AdUnit config, int weight, int cacheTtl, int priority, Product track) {
        super(adapter, config, weight, cacheTtl, priority);
        this.track = track;
    }

    public Product getTrack() {
        return this.track;
    }
}
