/*
 * Ad slot that adds a level number to the base slot settings; the level is fixed at construction.
 */
package com.game.framework.mediation.basic;

import com.b.e.mediation.AdAdapter;
import com.b.e.mediation.AdSlot;
import com.b.e.mediation.AdUnit;

public class LevelSprite extends AdSlot {
    private final int level;

    public LevelSprite(AdAdapter adapter, AdUnit config, int weight, int cacheTtl, int priority, int level) {
        super(adapter, config, weight, cacheTtl, priority);
        this.level = level;
    }

    public final int getLevel() {
        return level;
    }
}
