/*
 * Keeps game settings like its parent store, and also sends three of them to the engine's camera
 * as they are written. putObject stores the value in the superclass first, so the value is kept
 * even if the camera step then fails. setTable seeds GAME_MODE and GAME_DIFFICULTY with zero.
 */
package com.b.e.c.game;

import com.b.e.engine.BaseScene;
import com.b.e.engine.GameEngine;
import com.b.e.engine.GameSettings;

import java.util.Hashtable;

public class DisplaySettings extends GameSettings {

    public DisplaySettings(BaseScene state) {
        super(state);
    }

    @Override
    public void putObject(String key, Object value) {
        super.putObject(key, value);
        if (key.equals("BSTAT_HEIGHT")) {
            GameEngine context = this.getContext();
            float height = (Float) value;
            float avatarHeight = context.getGame().getProperties().getFloat("AVATAR_BSTAT_HEIGHT");
            // The scale is the configured avatar height over the stored height. For example, 1.65
            // / 1.5 gives 1.1. The value must be a Float, or the cast throws.
            context.getCamera().setScale(avatarHeight / height);
        } else if (key.equals("BSTAT_IPD")) {
            com.app.engine.render.camera.CameraRig cameraHead = this.getContext().getCameraRig();
            if (cameraHead != null) {
                float eyeSeparation = (Float) value;
                cameraHead.getStereo().setEyeSeparation(eyeSeparation);
            }
        } else if (key.equals("BSTAT_HANDEDNESS")) {
            int handedness = (Integer) value;
            this.getContext().getCamera().setHandedness(handedness);
        }
    }

    @Override
    protected void setTable(Hashtable table) {
        super.setTable(table);
        table.put("GAME_MODE", new Integer(0));
        table.put("GAME_DIFFICULTY", new Integer(0));
    }
}
