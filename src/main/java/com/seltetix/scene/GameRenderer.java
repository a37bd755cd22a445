package com.seltetix.scene;

import com.b.e.c.game.SoundBank;
import com.engine.core.render.RenderDevice;

/**
 * Renderer returned by BaseGameScreen.createRenderer; it adds nothing to SoundBank.
 */
public class GameRenderer extends SoundBank
{
    public GameRenderer(RenderDevice device)
    {
        super(device);
    }
}
