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
        super(scene, key, state, style, SceneGamePaused.selectLayout(scene.getEngine().getSensorManager()));

        setPaused(true);
        setSelectedIndex(0);

        if (noTint != null) {
            mergeSlotData(0, noTint);
        }
    }

    //**** SceneGamePaused (Layout) *****************************************************************************************

    @Override
    protected boolean addButton(int key, ChildContainer parent, TextBase item)
    {
        // The optional, options and exit buttons are added in that order whatever the key;
        // returning false reports that no button was added by key.
        addOptionalButton(parent, item);
        addOptionsButton(parent, item);
        addExitButton(parent, item);
        return false;
    }
}
