package com.studio.app.game.cards;

import com.app.game.wheel.WheelGame;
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
  private static final long LIFE_REFILL_MS = 30 * 60 * 1000L;

  public CardsLevelSet(CardsLevelSet base) { super(base); }

  /** No stat modifiers and no named items; lives are kept in the session's state. */
  public CardsLevelSet(WheelGame screen,
                PropertyBag stats,
                SocialManager service,
                PurchaseManager requester) {
    super(screen, stats, service, null, null, requester, prepareRules(screen, null));
    setTracker(new LifeManager(stats, MAX_LIVES, LIFE_REFILL_MS));
  }

  /** SavedGame.saveSlot stores a copy of the save. */
  @Override
  public Object copy() {
    return new CardsLevelSet(this);
  }
}
