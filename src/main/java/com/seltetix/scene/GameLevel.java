/*
 * Prompt group whose conditions come from two filter entries: a worlds-finished check and a count
 * filter for ad type 1612. Prompts for that type gain a click region with the same 550 and -2
 * values. Video ad types get a progress condition built from the source/type pair with 2, in place
 * of the parent's condition.
 */
package com.seltetix.scene;

import com.b.e.mediation.AdTypes;
import com.b.e.mediation.CountFilter;
import com.b.e.mediation.ToggleFilter;
import com.b.e.engine.ClickRegion;
import com.b.e.engine.GameEngine;
import com.b.e.c.game.MoreGamesPromptGroup;
import com.b.e.c.game.ProgressCondition;
import com.b.e.c.game.WorldsFinishedCondition;
import com.app.core.pairs.PairSet;

public class GameLevel extends MoreGamesPromptGroup
{
    public GameLevel(GameEngine engine)
    {
        super(engine);

        addFilterEntry( new WorldsFinishedCondition(this, 1) );
        addFilterEntry( new CountFilter( this, 1612, 550, -2, 1, 1) );
    }

    //**** MoreGamesPromptGroup (Callbacks) *******************************************************************

    @Override
    protected ToggleFilter createPromptAction(int adType, int adPlacementID)
    {
        final ToggleFilter adAction = super.createPromptAction(adType, adPlacementID);
        // All other ad types get the parent's action unchanged.
        if (adType == 1612) {
            adAction.addChild(new ClickRegion(550, -2));
        }
        return adAction;
    }

    @Override
    protected ProgressCondition createProgressCondition(int dataSource, int adType)
    {
        if (AdTypes.isVideoType(dataSource, adType)) {
            return new ProgressCondition( this, PairSet.of(dataSource, adType), 2 );
        }
        return super.createProgressCondition(dataSource, adType);
    }
}
