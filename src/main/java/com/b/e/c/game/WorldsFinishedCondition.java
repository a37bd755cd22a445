/*
 * Provides an ad filter that passes once the saved state reports at least requiredWorlds finished
 * worlds under NUM_GAME_WORLDS_FINISHED, a missing value counting as 0.
 */
package com.b.e.c.game;

import com.b.e.mediation.AdAdapter;
import com.b.e.mediation.AdCache;
import com.b.e.mediation.AdFilter;
import com.b.e.mediation.AdRequestInfo;
import com.b.e.engine.ClickRegion;
import com.app.core.pairs.PairSet;

public class WorldsFinishedCondition extends AdFilter {
    private final int requiredWorlds;

    public WorldsFinishedCondition(AdCache cache, int requiredWorlds) {
        // The short form uses -2 for both pair values and for the click region type and parameter.
        this(cache, PairSet.of(-2, -2), -2, -2, requiredWorlds);
    }

    public WorldsFinishedCondition(AdCache cache, PairSet set, int type, int typeParam, int requiredWorlds) {
        super(cache, set, new ClickRegion[]{new ClickRegion(type, typeParam)});
        this.requiredWorlds = requiredWorlds;
    }

    @Override
    protected boolean checkModule(AdRequestInfo adRequestInfo, AdAdapter adAdapter) {
        // With requiredWorlds of 0, a count of 0 already passes.
        return ((BaseGameScreen) getOwner().getContext().getGame()).getState().getState()
                .getInt("NUM_GAME_WORLDS_FINISHED", 0) >= this.requiredWorlds;
    }
}
