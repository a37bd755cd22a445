/*
 * Level-choice scene that passes its scene, key, state and style straight to the parent.
 */
package com.seltetix.scene;

import com.b.e.scene2.Style;
import com.app.scene.LevelChoiceScene;
import com.app.scene.SplashScene;

public class ChoicePanel extends LevelChoiceScene
{
    public ChoicePanel(SplashScene scene, int key, int state, Style style)
    {
        super(scene, key, state, style);
    }
}
