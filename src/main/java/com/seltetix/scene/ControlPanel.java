package com.seltetix.scene;

import com.b.e.scene.ChildContainer;
import com.b.e.n.text.TextBase;
import com.b.e.scene2.Style;
import com.app.scene.SceneGamePaused;
import com.app.scene.SplashScene;
import com.app.core.pairs.PairSet;

public class ControlPanel extends SceneGamePaused
{
    /**
     * Always null, so the tint call in the constructor never runs.
     */
    private final PairSet noTint = null;

    public ControlPanel(SplashScene scene, int key, int state, Style style)
    {
        // The layout is picked from the engine's sensor manager before the base constructor runs.
        super(scene, key, state, style, SceneGamePaused.isStoreVisible(scene.getContext().getSensorManager()));

        setPaused(true);
        setSelectedIndex(0);

        if (noTint != null) {
            mergeSlotData(0, noTint);
        }
    }

    //**** SceneGamePaused (Layout) *****************************************************************************************

    @Override
    protected boolean resolveRenderer(int key, ChildContainer parent, TextBase item)
    {
        // The settings, options and quit buttons are added in that order whatever the key;
        // returning false reports that no button was added by key.
        addSettingsButton(parent, item);
        addOptionsButton(parent, item);
        addQuitButton(parent, item);
        return false;
    }
}
