/*
 * Adds nothing to BoardCardStack: the constructor passes its screen, id, config, bounds, name,
 * properties, count limit and reversed flag straight through.
 */
package com.studio.app.game.cards;

import com.b.e.props.PropertyBag;
import com.game.level.LevelBounds;

/**
 * One round of the cards game, as BoardCardStack plays it.
 */
public class CardsBoardStack extends BoardCardStack {
  public CardsBoardStack(GameScreen screen, int id, StackConfig config, LevelBounds bounds, String name, PropertyBag properties, int countLimit, boolean reversed) {
    super(screen, id, config, bounds, name, properties, countLimit, reversed);
  }
}
