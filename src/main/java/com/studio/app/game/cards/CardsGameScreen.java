package com.studio.app.game.cards;

import com.app.game.wheel.WheelMatch;
import com.b.e.engine.GameEngine;
import com.b.e.l.placement.PlacementBase;
import com.b.e.props.PropertyBag;
import com.game.engine.level.hand.StandardDeckIndexer;
import com.game.level.Level;
import com.game.level.LevelBounds;
import com.melsaro.eval.HandRanking;
import com.util.array.IntList;

/**
 * The cards game's manager: a wheel of cards, a target hand on board 8 and the player's hand on
 * board 9, played with a standard deck ranked as poker hands.
 */
public class CardsGameScreen extends GameScreen {
  /**
   * The plainest working level; the real level table was not part of the tree. Every round deals
   * six wheel cards (one more than a hand, so a hand above the target can always be built), the
   * target and the player's hand hold five cards, a round lasts 30 seconds, and any hand grade is
   * accepted as the target.
   */
  private static final int WHEEL_CARDS = 6;
  private static final int HAND_CARDS = 5;
  private static final int ROUND_TIME_MS = 30000;
  private static final int MIN_TARGET_GRADE = 0;

  static {
    // The shared hand tables must exist before the first screen is built: onReset, run from the
    // WheelGame constructor, already reads the indexer. The plainest weights keep the ranking
    // whole: a hand type outweighs any group ranks, the first group outweighs the second; no
    // kicker part.
    final StandardDeckIndexer deck = new StandardDeckIndexer();
    final int ranks = deck.getGroupSize();
    GameResources.initResources(deck, new HandRanking(deck, ranks * ranks, ranks, 1, false));
  }

  /** No mode flags: UI sheet cards, no pre-built font, no spin listener. */
  public CardsGameScreen(GameEngine engine) {
    super(engine, 0);
  }

  @Override
  protected WheelMatch createRound(PlacementBase placement, LevelBounds bounds, String name, PropertyBag properties) {
    // The target hand is filled up to a whole hand from the wheel cards (the reversed mode).
    return new CardsBoardStack(this, 0, (StackConfig) placement, bounds, name, properties, HAND_CARDS, true);
  }

  @Override
  protected Level createTileInfo(int levelId) {
    // Wheel cards from round 0 on; the hand size, the round time and the lowest target grade.
    return new StackConfig(levelId, new IntList(new int[] {WHEEL_CARDS}), new IntList(new int[] {0}),
        HAND_CARDS, ROUND_TIME_MS, null, null, null, MIN_TARGET_GRADE);
  }
}
