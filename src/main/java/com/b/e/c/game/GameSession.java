package com.b.e.c.game;

public class GameSession extends com.app.engine.core.AppState {
    private com.app.engine.level.Level level;

    protected GameSession(com.app.engine.core.AppContext context, String id, com.app.engine.core.Settings settings) {
        super(context, id, settings);
    }

    @Override
    protected void initDefaults(com.app.engine.data.DataStore store) {
        super.initDefaults(store);
        store.putInt("NUM_DIFFICULTIES_COMPLETED", 0);
        store.putValue("RateAppStatus", "Prompt");
        // Long.MIN_VALUE marks a prompt that has never been shown.
        store.putLong("RateAppPromptTimeLast", Long.MIN_VALUE);
        store.putValue("MoreGamesStatus", "Prompt");
        store.putLong("MoreGamesPromptTimeLast", Long.MIN_VALUE);
    }

    @Override
    public void setStatus(int newStatus){
        super.setStatus(newStatus);
        com.app.engine.level.Level level = this.level;
        if(level != null){
            level.setStatus(newStatus);
        }
    }

    @Override
    protected void initProgressDefaults(com.app.engine.data.DataStore store) {
        super.initProgressDefaults(store);
        store.putInt("NumLevelsCompleted", 0);
    }

    @Override
    protected void writeRunInfo(com.app.engine.data.DataStore store) {
        super.writeRunInfo(store);
        store.putBoolean("AppRunLastVR", getEngine().isVr());
    }

    @Override
    protected boolean restore() {
        boolean canBack = super.restore();
        com.app.engine.level.Level level = this.level;
        if (level != null) {
            // The restore succeeds only if both the base restore and the level restore succeed.
            canBack &= level.restore(getKey());
        }
        return canBack;
    }

    @Override
    protected void onLoaded() {
        super.onLoaded();
        // The flag is absent on first run, so no depth adjustment happens then.
        Object wasVRObj = getStore().getValue("AppRunLastVR");
        if (wasVRObj != null) {
            com.app.engine.core.Settings settings = getSettings();
            boolean wasVR = (Boolean) wasVRObj;
            boolean isVR = getEngine().isVr();
            if (wasVR) {
                // Leaving VR resets the depth to its default. Entering VR with the depth still at
                // its default advances it one step.
                if (!isVR) {
                    settings.resetValue("DEPTH_3D");
                }
            } else if (isVR) {
                int value = settings.getIntValue("DEPTH_3D");
                int defaultValue = settings.getDefaultValue("DEPTH_3D");
                if (value == defaultValue) {
                    settings.cycleValue("DEPTH_3D");
                }
            }
        }
    }

    @Override
    protected boolean save() {
        boolean canForward = super.save();
        com.app.engine.level.Level level = this.level;
        if (level != null) {
            // The level is refreshed before the modified check, and is saved only when modified.
            level.refresh();
            if (this.level.isModified()) {
                canForward &= this.level.save(getKey());
            }
        }
        return canForward;
    }

    /**
     * Setting a level restores its saved state under the session key, then refreshes it.
     */
    void setLevel(com.app.engine.level.Level level) {
        this.level = level;
        if (level != null) {
            level.restore(getKey());
            level.refresh();
        }
    }

    public final com.app.engine.level.Level getLevel() {
        return level;
    }
}
