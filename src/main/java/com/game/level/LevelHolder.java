/*
 * A renderer that carries a slot number (-1 by default) and a game world; handleResult passes only
 * the result's pair set on to applyMatching.
 */
package com.game.level;

import com.dalravik.bank.AudioMixer;
import com.dalravik.bank.Renderer;
import com.app.core.pairs.PairSet;

public abstract class LevelHolder extends Renderer
{
    public int slot = -1;
    private final GameWorld host2;

    public LevelHolder(final AudioMixer context, final String name, final GameWorld host) {
        super( context, name );
        this.host2 = host;
    }

    public void handleResult(final PairSet pairSet , final Level object ) {
        applyMatching( pairSet );
    }
}
