package com.app.engine.level.actions;

import com.b.e.c.game.GameSession;
import com.b.e.engine.PersistentState;
import com.b.e.engine.StateHandler;
import com.game.level.GameWorld;

/**
 * Purchase action of the "level_skip" product: the running world enters its completed state (6),
 * so the game scene finishes it and the level counts as completed the usual way.
 */
public class SkipLevelAction extends StateHandler {

    private static GameWorld worldOf(PersistentState state) {
        if (!(state instanceof GameSession) || ((GameSession) state).getLevel() == null)
            return null;
        return ((GameSession) state).getLevel().getTask();
    }

    @Override
    public boolean shouldSave(PersistentState state) {
        return worldOf(state) != null;
    }

    @Override
    public boolean shouldLoad(PersistentState state) {
        GameWorld world = worldOf(state);
        if (world == null)
            return false;
        return world.tryEnterState(6);
    }
}
