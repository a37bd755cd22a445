/*
 * Provides an ad filter on click region 556/-2. It passes only when the session's current level
 * has no elapsed time and no steps, and the session's Scores.RESULT_LOST count is at least
 * requiredCount.
 */
package com.b.e.c.game;

import com.b.e.mediation.AdAdapter;
import com.b.e.mediation.AdCache;
import com.b.e.mediation.AdFilter;
import com.b.e.mediation.AdRequestInfo;
import com.b.e.engine.ClickRegion;
import com.game.level.GameWorld;
import com.game.level.Scores;
import com.app.core.pairs.PairSet;

public class ProgressCondition extends AdFilter {
    /**
     * With 0, any non-negative count passes; with 1, at least one is needed.
     */
    private int requiredCount;

    public ProgressCondition(AdCache cache, PairSet pairs, int requiredCount) {
        super(cache, pairs, new ClickRegion[]{new ClickRegion(556, -2)});
        this.requiredCount = requiredCount;
    }

    @Override
    protected boolean checkModule(AdRequestInfo adRequestInfo, AdAdapter adAdapter) {
        // The owner's screen must be a BaseGameScreen whose state is a GameSession, or the casts
        // fail.
        GameSession session = (GameSession) ((BaseGameScreen) getOwner().getContext().getScreen()).getState();
        GameWorld currentLevel = session.getLevel().getTask();

        // only passes while the current level is untouched
        return currentLevel.getElapsedTime() != 0L || currentLevel.getStepCount() != 0 || session.getState().getIntValue(Scores.RESULT_LOST) < requiredCount ? false : true;
    }
}
