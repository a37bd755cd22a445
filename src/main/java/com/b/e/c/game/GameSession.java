/*
 * A persistent session that holds the currently loaded saved game next to its property store, and
 * hooks that game into the session's lifecycle. Status changes go on to the level. Saveability
 * checks ask the level to load the session's slot. Change checks refresh the level and save it to
 * the slot once it is finished. writeState records whether stereo was active, and onSaved adjusts
 * DEPTH_3D when that differs from now.
 */
package com.b.e.c.game;

import com.b.e.engine.GameEngine;
import com.b.e.engine.GameSettings;
import com.b.e.engine.PersistentState;
import com.b.e.props.PropertyBag;
import com.game.level.SavedGame;

public class GameSession extends PersistentState {
    /**
     * This is null until setLevel supplies a level, and every hook here skips the level while it
     * is null.
     */
    private SavedGame level;

    protected GameSession(GameEngine context, String id, GameSettings settings) {
        super(context, id, settings);
    }

    @Override
    protected void defineState(PropertyBag store) {
        super.defineState(store);
        store.putInt("NUM_DIFFICULTIES_COMPLETED", 0);
        store.putObject("RateAppStatus", "Prompt");
        // Both last-prompt times start at Long.MIN_VALUE, which is earlier than any real
        // timestamp.
        store.putLong("RateAppPromptTimeLast", Long.MIN_VALUE);
        store.putObject("MoreGamesStatus", "Prompt");
        store.putLong("MoreGamesPromptTimeLast", Long.MIN_VALUE);
    }

    @Override
    public void onValue(int newStatus){
        super.onValue(newStatus);
        SavedGame level = this.level;
        if(level != null){
            level.onValue(newStatus);
        }
    }

    @Override
    protected void defineRestoredState(PropertyBag store) {
        super.defineRestoredState(store);
        store.putInt("NumLevelsCompleted", 0);
    }

    @Override
    protected void writeState(PropertyBag store) {
        super.writeState(store);
        store.putBoolean("AppRunLastVR", getEngine().isStereoActive());
    }

    @Override
    protected boolean checkSaveable() {
        boolean canBack = super.checkSaveable();
        SavedGame level = this.level;
        if (level != null) {
            // With &=, loadSlot runs even when the base check failed, and the result stays false
            // if either part fails.
            canBack &= level.loadSlot(getKey());
        }
        return canBack;
    }

    @Override
    protected void onSaved() {
        super.onSaved();
        Object wasVRObj = getState().getValue("AppRunLastVR");
        if (wasVRObj != null) {
            GameSettings settings = getStore();
            boolean wasVR = (Boolean) wasVRObj;
            boolean isVR = getEngine().isStereoActive();
            // Leaving stereo resets DEPTH_3D to its default. Entering stereo raises it by one, but
            // only while it still equals its default, so a depth the user chose is left alone.
            if (wasVR) {
                if (!isVR) {
                    settings.resetToDefault("DEPTH_3D");
                }
            } else if (isVR) {
                int value = settings.getIntValue("DEPTH_3D");
                int defaultValue = settings.getDefaultValue("DEPTH_3D");
                if (value == defaultValue) {
                    settings.add("DEPTH_3D", 1);
                }
            }
        }
    }

    @Override
    protected boolean hasChanges() {
        boolean canForward = super.hasChanges();
        SavedGame level = this.level;
        if (level != null) {
            // The refresh runs before isFinished is read, so the check sees the level's current
            // state. Only a finished level is saved to the slot.
            level.refresh();
            if (this.level.isFinished()) {
                canForward &= this.level.saveSlot(getKey());
            }
        }
        return canForward;
    }

    void setLevel(SavedGame level) {
        this.level = level;
        if (level != null) {
            // Assigning a level loads it from the session's slot and then refreshes it. A null
            // level only clears the field.
            level.loadSlot(getKey());
            level.refresh();
        }
    }

    public final SavedGame getLevel() {
        return level;
    }
}
