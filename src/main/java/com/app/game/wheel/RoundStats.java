/*
 * Extends the level scores so that each recorded result also saves the match's completed-round
 * count under a last-level key and offers it as a best under the stat name that
 * WheelLogic.initLevel reads back.
 */
package com.app.game.wheel;

import com.b.e.props.PropertyBag;
import com.game.level.GameWorld;
import com.game.level.ModifierCallback;
import com.game.level.Scores;
import com.game.level.StatModifier;
import com.game.level.Tally;

public class RoundStats extends Scores {
  public static final String consecutiveRoundsKey = lastLevelKey("NUM_ROUNDS_COMPLETED_CONSECUTIVE");

  public RoundStats(PropertyBag propertyMap, int i) {
    super(propertyMap, i);
  }

  @Override
  public void recordResult(GameWorld model, Tally before, Tally after, StatModifier[] statAbils,
      ModifierCallback[] callbacks) {
    super.recordResult(model, before, after, statAbils, callbacks);
    // The cast needs model to be a WheelMatch; findLayer gives its completed-round count.
    int findLayer = ((WheelMatch) model).findLayer();
    storeValue(consecutiveRoundsKey, findLayer);
    recordIfBest("NUM_ROUNDS_COMPLETED_CONSECUTIVE", findLayer);
  }
}
