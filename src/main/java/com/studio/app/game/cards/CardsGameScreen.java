/*
 * Builds the cards game's levels from parallel tables, one column per level. getMaxCount takes the
 * level count from the table length, createObjects encodes each mode, row and column into a level
 * id, and createTileInfo decodes the column to fill a StackConfig. The static block installs the
 * deck indexer and hand ranking before any screen exists, and createRound makes each round a
 * reversed CardsBoardStack.
 */
package com.studio.app.game.cards;

import com.app.game.wheel.WheelMatch;
import com.b.e.engine.GameEngine;
import com.b.e.l.placement.PlacementBase;
import com.b.e.props.PropertyBag;
import com.game.engine.level.hand.StandardDeckIndexer;
import com.game.level.Level;
import com.game.level.LevelBounds;
import com.game.level.LevelSet;
import com.game.level.Scores;
import com.melsaro.eval.HandRanking;
import com.util.array.IntList;

/**
 * The cards game's manager: a wheel of cards, a target hand on board 8 and the player's hand on
 * board 9, played with a standard deck ranked as poker hands.
 */
public class CardsGameScreen extends GameScreen {
  /**
   * The level set, the plainest working table (the real level table was not part of the tree):
   * one entry a level, in play order. Every round deals six wheel cards (one more than a hand, so a
   * hand above the target can always be built), the target and the player's hand hold five cards,
   * a round lasts 30 seconds, any hand grade is accepted as the target, and a finished level has
   * one result grade, its pass score.
   */
  private static final int[] WHEEL_CARDS = {6, 6};
  /**
   * All five tables must keep the same length, since getMaxCount counts only WHEEL_CARDS and
   * createTileInfo indexes every table with the same column.
   */
  private static final int[] HAND_CARDS = {5, 5};
  private static final int[] ROUND_TIME_MS = {30000, 30000};
  private static final int[] MIN_TARGET_GRADE = {0, 0};
  /**
   * The score each result grade starts at: one grade, the points of a won round (WheelMatch's
   * first round gives 10), which a lost match with no round won (0) does not reach.
   */
  private static final int[][] GRADE_SCORES = {{10}, {10}};

  static {
    // The shared hand tables must exist before the first screen is built: onReset, run from the
    // WheelGame constructor, already reads the indexer. The plainest weights keep the ranking
    // whole: a hand type outweighs any group ranks, the first group outweighs the second; no
    // kicker part.
    final StandardDeckIndexer deck = new StandardDeckIndexer();
    final int ranks = deck.getGroupSize();
    // The weights are ranks*ranks for the hand type, ranks for the first group and 1 for the
    // second. For example, with 13 ranks numbered 0 to 12 they are 169, 13 and 1, and the largest
    // group part, 12*13 + 12 = 168, stays below one hand-type step.
    GameResources.initResources(deck, new HandRanking(deck, ranks * ranks, ranks, 1, false));
  }

  /** No mode flags: UI sheet cards, no pre-built font, no spin listener. */
  public CardsGameScreen(GameEngine engine) {
    super(engine, 0);
  }

  @Override
  protected WheelMatch createRound(PlacementBase placement, LevelBounds bounds, String name, PropertyBag properties) {
    // The target hand is filled up to a whole hand from the wheel cards (the reversed mode).
    return new CardsBoardStack(this, 0, (StackConfig) placement, bounds, name, properties, placement.secondaryValueAt(0), true);
  }

  /** The levels of the set, one for each entry of the table. */
  @Override
  public int getMaxCount(int gameMode, int difficulty, boolean clamped) {
    return WHEEL_CARDS.length;
  }

  @Override
  protected Level[] createObjects(int mode, int row) {
    // getCount must not exceed the table length, or createTileInfo indexes past the tables.
    final Level[] levels = new Level[getCount(mode, row)];
    for (int i = 0; i < levels.length; i++) {
      levels[i] = createTileInfo(LevelSet.getIndexer().encode(mode, row, i));
    }
    return levels;
  }

  @Override
  protected Level createTileInfo(int levelId) {
    // The level's entry is its column in the set: wheel cards from round 0 on; the hand size, the
    // round time, the lowest target grade and the result grades. Its label names the leaderboard
    // its best score goes to (LevelSet.applyLevelEffects): the level score's, which
    // GameResources.prepareRules gives only to a set of one level. Every level is one whose won
    // result may bring the rate prompt (flag 16, BaseGameScreen.isLevelFlagged).
    final int i = LevelSet.getIndexer().columnOf(levelId);
    // The wheel list holds one entry, this level's card count, paired with a 0. For column 0 that
    // gives a 6-card wheel, 5-card hands, 30000 ms rounds and a lowest target grade of 0.
    final StackConfig level = new StackConfig(levelId, new IntList(new int[] {WHEEL_CARDS[i]}), new IntList(new int[] {0}),
        HAND_CARDS[i], ROUND_TIME_MS[i], null, null, null, MIN_TARGET_GRADE[i]);
    level.setThresholds(GRADE_SCORES[i]);
    level.setLabel(Scores.levelKey("LEVEL", "SCORE"));
    level.setFlag(16);
    return level;
  }
}
