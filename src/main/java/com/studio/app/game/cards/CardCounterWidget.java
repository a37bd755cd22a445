/*
 * Card widget whose count is the index of its CardStackBase target view; setValue writes that
 * index, and activate resets the view after the base activation.
 */
package com.studio.app.game.cards;

import com.app.game.wheel.ActionWidget;
import com.app.game.wheel.WheelGame;
import com.b.e.scene.SceneNode;

public class CardCounterWidget extends ActionWidget {
  public CardCounterWidget(WheelGame game, int xForm, int yForm, SceneNode child) {
    super(game, xForm, yForm, child);
  }
  public void setValue(int i) { getCounterView().setIndex(i); }
  /**
   * Casts the target, so the widget must be built around a CardStackBase.
   */
  protected final CardStackBase getCounterView() { return (CardStackBase)getTarget(); }
  public final int getCount() {
    return getCounterView().getIndex();
  }

  @Override
  public void activate() {
    super.activate();
    getCounterView().reset();
  }
}
