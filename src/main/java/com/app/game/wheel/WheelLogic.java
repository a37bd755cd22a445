/*
 * Level set for the wheel game that seeds the shared random generator when created and, when a
 * level starts, tells listeners if the match has passed its best consecutive-round count.
 */
package com.app.game.wheel;

import com.b.e.numeric.MathUtils;
import com.b.e.props.PropertyBag;
import com.b.e.social.SocialManager;
import com.b.e.purchase.PurchaseManager;
import com.game.level.Board;
import com.game.level.GameListener;
import com.game.level.GameWorld;
import com.game.level.LevelSet;
import com.game.level.NamedItem;
import com.game.level.Scores;
import com.game.level.StatModifier;

public abstract class WheelLogic extends LevelSet {
  public WheelLogic(WheelGame wheelGame, PropertyBag desc, SocialManager handler,
      StatModifier[] stats, NamedItem[] items, PurchaseManager pm, Board[] renderers) {
    super(wheelGame, desc, handler, stats, items, pm, renderers);
    // Seeds with the current time cut to an int; the copy constructor does not reseed.
    MathUtils.setSeed((int) System.currentTimeMillis());
  }

  public WheelLogic(WheelLogic wheelLogic) {
    super(wheelLogic);
  }

  protected static Board[] buildRenderers(WheelGame wheelGame) {
    return wheelGame.getRow(0);
  }

  @Override
  protected boolean isLevelType(GameWorld model) {
    return true;
  }

  @Override
  protected void initLevel() {
    WheelMatch wheelMatch = (WheelMatch) getTask();
    Scores stats = wheelMatch.getScores();
    // The best is read before super.initLevel, so the comparison uses the value from before this
    // call; with no scores it is 0.
    int lastScore = stats != null ? stats.getBest("NUM_ROUNDS_COMPLETED_CONSECUTIVE") : 0;
    super.initLevel();
    int findLayer = wheelMatch.findLayer();
    // Example: with a best of 3 and four rounds completed, every listener gets level item 0 and
    // the count 4.
    if (findLayer > lastScore) {
      NamedItem itemAt = getLevelObject(0);
      if (itemAt != null) {
        GameListener[] listeners = getListeners();
        if (listeners != null) {
          for (int i = 0; i < listeners.length; i++) {
            listeners[i].onItemChanged(itemAt, findLayer);
          }
        }
      }
    }
  }
}
