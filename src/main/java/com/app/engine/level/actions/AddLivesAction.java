/*
 * Checks and grants the purchase of one extra life: shouldSave decides whether the offer applies
 * and shouldLoad grants it, and both reach the session's life tracker through livesOf.
 */
package com.app.engine.level.actions;

import com.b.e.c.game.GameSession;
import com.b.e.engine.PersistentState;
import com.b.e.engine.StateHandler;
import com.game.level.LifeManager;

/**
 * Purchase action of the "lives_add" product: one more life, offered while lives are below the
 * maximum.
 */
public class AddLivesAction extends StateHandler {

    /**
     * Package-private so RefillLivesAction can share it; returns null when the state is not a
     * GameSession or has no level.
     */
    static LifeManager livesOf(PersistentState state) {
        if (!(state instanceof GameSession) || ((GameSession) state).getLevel() == null)
            return null;
        return ((GameSession) state).getLevel().getTracker();
    }

    @Override
    public boolean shouldSave(PersistentState state) {
        LifeManager lives = livesOf(state);
        return lives != null && lives.getLives() < lives.getMaxLives();
    }

    @Override
    public boolean shouldLoad(PersistentState state) {
        LifeManager lives = livesOf(state);
        if (lives == null)
            return false;
        lives.addLife();
        return true;
    }
}
