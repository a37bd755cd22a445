/*
 * Checks and grants the purchase of a full lives refill, reusing AddLivesAction.livesOf to reach
 * the session's life tracker.
 */
package com.app.engine.level.actions;

import com.b.e.engine.PersistentState;
import com.b.e.engine.StateHandler;
import com.game.level.LifeManager;

/**
 * Purchase action of the "lives_refill" product: lives back to the maximum.
 */
public class RefillLivesAction extends StateHandler {

    @Override
    public boolean shouldSave(PersistentState state) {
        LifeManager lives = AddLivesAction.livesOf(state);
        return lives != null && lives.getLives() < lives.getMaxLives();
    }

    @Override
    public boolean shouldLoad(PersistentState state) {
        LifeManager lives = AddLivesAction.livesOf(state);
        // The result is whatever refillLives reports; it is false when the session has no level.
        return lives != null && lives.refillLives();
    }
}
