/*
 * Confirmation dialog for a level restart: onConfirm calls startTutorial on the current
 * BaseGameScreen, and getMessage builds the prompt from a named item for resource string
 * 1919251299.
 */
package com.app.scene;

import com.b.e.c.game.BaseGameScreen;
import com.b.e.text.sequence.Sequence;
import com.b.e.scene2.Style;

public class SceneGameWorldRestart extends OptionScene
{
    public SceneGameWorldRestart(SplashScene scene, int z, int numFrames, Style style)
    {
        super(scene, z, numFrames, style);
        setLanguage("SceneGameWorldRestart");
    }

    @Override
    protected void onConfirm()
    {
        BaseGameScreen session = (BaseGameScreen) getSceneStore();

        session.startTutorial();
    }

    @Override
    protected Sequence getMessage()
    {
        Sequence            sq = getGameContext().createNamedItem(getResourceManager().get(1919251299));

        return sq;
    }
}
