/*
 * A candidate advert placement from one adapter: its AdUnit, whose key becomes the entity key,
 * plus flags and a width and height pair. newRequest asks the adapter's factory to build the
 * request, passing width and height first.
 */
package com.b.e.mediation;

import com.b.e.engine.AppScreen;
import com.app.entity.Entity;

public class AdSlot extends Entity {
    private final AdAdapter parent;
    private final AdUnit config;

    private final int width;
    private final int height;

    public AdSlot(AdAdapter parent, AdUnit config, int flags, int width, int height) {
        super(config.getKey());
        this.parent = parent;
        this.config = config;
        this.width = width;
        this.height = height;
        setFlags(flags);
    }

    public final AdRequest newRequest(AppScreen appScreen) {
        return parent.getFactory().createRequest(width, height, this, appScreen);
    }

    public final AdAdapter getParent() {
        return parent;
    }

    public final AdUnit getConfig() {
        return config;
    }
}
