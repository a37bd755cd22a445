/*
 * More-games menu built from an array of ad placements; onReady only runs the parent's ready
 * handling and adds nothing else.
 */
package com.seltetix.scene;

import com.b.e.mediation.AdPlacement;
import com.b.e.engine.GameEngine;
import com.b.e.c.game.MoreGamesMenu;

public class EffectChain extends MoreGamesMenu
{
    public EffectChain(GameEngine engine, AdPlacement[] data)
    {
        super(engine, data);
    }

    //**** MoreGamesMenu *************************************************************************************

    @Override
    protected void onReady()
    {
        super.onReady();
    }
}
