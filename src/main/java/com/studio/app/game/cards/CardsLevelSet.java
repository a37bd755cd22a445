package com.studio.app.game.cards;

import com.app.game.wheel.WheelGame;
import com.b.e.props.PropertyBag;
import com.b.e.purchase.PurchaseManager;
import com.b.e.social.SocialManager;

/**
 * The cards game's level set: the boards of the game screen's first row.
 */
public class CardsLevelSet extends GameResources {
  public CardsLevelSet(CardsLevelSet base) { super(base); }

  /** No stat modifiers and no named items. */
  public CardsLevelSet(WheelGame screen,
                PropertyBag stats,
                SocialManager service,
                PurchaseManager requester) {
    super(screen, stats, service, null, null, requester, prepareRules(screen, null));
  }

  /** SavedGame.saveSlot stores a copy of the save. */
  @Override
  public Object copy() {
    return new CardsLevelSet(this);
  }
}
