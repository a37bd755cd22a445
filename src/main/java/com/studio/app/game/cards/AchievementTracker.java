/*
 * Extends round stats with per-achievement counters, sized as the stride of the shared
 * HandValueTable plus one. countAchievement increments a counter, and clearPending zeroes all of
 * them along with the base pending data. recordResult reports each nonzero counter as a score,
 * keyed by the table's name for that index suffixed with NUM_ACHIEVED.
 */
package com.studio.app.game.cards;

import com.app.game.wheel.RoundStats;
import com.game.level.GameWorld;
import com.game.level.ModifierCallback;
import com.game.level.StatModifier;
import com.game.level.Tally;
import com.game.engine.level.hand.HandRankKeys;
import com.game.engine.level.hand.HandValueTable;
import com.b.e.props.PropertyBag;
import com.util.array.PrimitiveArrays;

public class AchievementTracker extends RoundStats {
  private final int[] achievementCounts;

  public AchievementTracker(PropertyBag bag) {
    super(bag, 0);
    // GameResources.initResources must have stored the table first, or this call throws on null.
    final HandValueTable set = GameResources.getFontSet();
    final int numAch = set.getStride()-0+1;
    achievementCounts = new int [numAch];
  }
  @Override
  public void clearPending() {
    super.clearPending();
    final int [] counts = achievementCounts;
    PrimitiveArrays.fillInts(counts, 0, 0, counts.length);
  }

  public void countAchievement(int achId) {
    // achId must lie from 0 to the stride; any other value throws ArrayIndexOutOfBoundsException.
    ++achievementCounts[achId + 0];
  }

  @Override
  public void recordResult(GameWorld match,
                           Tally winners,
                           Tally losers,
                           StatModifier[] statCallback,
                           ModifierCallback[] modCallback) {
    super.recordResult(match, winners, losers, statCallback, modCallback);

    final HandValueTable set = GameResources.getFontSet();
    for(int i=0; i<achievementCounts.length; ++i) {
      final int val = achievementCounts[i];
      if(val > 0) {
        final String label = set.nameOf(i + 0);
        final String achName = HandRankKeys.suffixedKey(label, "NUM_ACHIEVED");
        recordScore(achName, val, -1, statCallback, modCallback);
      }
    }
  }

}
