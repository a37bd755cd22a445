/*
 * Wires the cards game's progress services together. The constructor hands the achievements, the
 * two leaderboards and the rules that prepareRules derives from them to GameResources, then
 * installs a LifeManager over the same stats bag. achievements builds its list from the hand value
 * table, and copy duplicates the whole set through the copy constructor.
 */
package com.studio.app.game.cards;

import com.app.game.wheel.RoundStats;
import com.app.game.wheel.WheelGame;
import com.game.engine.level.hand.HandRankKeys;
import com.game.engine.level.hand.HandValueTable;
import com.game.level.CapModifier;
import com.game.level.NamedItem;
import com.game.level.Scores;
import com.game.level.StatModifier;
import com.b.e.props.PropertyBag;
import com.b.e.purchase.PurchaseManager;
import com.b.e.social.SocialManager;
import com.game.level.LifeManager;

/**
 * The cards game's level set: the boards of the game screen's first row.
 */
public class CardsLevelSet extends GameResources {
  /** The plainest lives: five, one back every 30 minutes. */
  private static final int MAX_LIVES = 5;
  /**
   * 30 * 60 * 1000 = 1,800,000 ms; the L suffix makes the product a long.
   */
  private static final long LIFE_REFILL_MS = 30 * 60 * 1000L;

  public CardsLevelSet(CardsLevelSet base) { super(base); }

  /**
   * The leaderboards and achievements were not in the tree; in their plainest form each is named
   * after what it counts. Item 0 takes the most rounds completed in a row (WheelLogic), item 1 the
   * levels' best scores (the level table, CardsGameScreen, gives its name to each level).
   */
  private static final NamedItem[] LEADERBOARDS = {
      new NamedItem(RoundStats.consecutiveRoundsKey, null), new NamedItem(Scores.levelKey("LEVEL", "SCORE"), null)};

  /** Lives are kept in the session's state. */
  public CardsLevelSet(WheelGame screen,
                PropertyBag stats,
                SocialManager service,
                PurchaseManager requester) {
    // LEADERBOARDS is static, so every instance passes the same array both to the base class and
    // to prepareRules.
    super(screen, stats, service, achievements(), LEADERBOARDS, requester, prepareRules(screen, LEADERBOARDS));
    setTracker(new LifeManager(stats, MAX_LIVES, LIFE_REFILL_MS));
  }

  /**
   * One achievement per hand rank of AchievementTracker's counts, done the first time a target hand
   * of that rank is achieved.
   */
  private static StatModifier[] achievements() {
    final HandValueTable ranks = getFontSet();
    // There is one slot more than the stride, so indices 0 through stride each get a modifier:
    // with a stride of 9, that is 10 achievements.
    final StatModifier[] result = new StatModifier[ranks.getStride() + 1];
    for (int i = 0; i < result.length; i++) {
      final String stat = HandRankKeys.suffixedKey(ranks.nameOf(i), "NUM_ACHIEVED");
      result[i] = new CapModifier(stat, null, stat, 1);
    }
    return result;
  }

  /** SavedGame.saveSlot stores a copy of the save. */
  @Override
  public Object copy() {
    return new CardsLevelSet(this);
  }
}
