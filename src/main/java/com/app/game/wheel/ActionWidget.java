/*
 * Abstract wheel actor used as a card; construction sets flag bits 2 and 128.
 */
package com.app.game.wheel;

import com.b.e.scene.SceneNode;

public abstract class ActionWidget extends WheelActor {
  public ActionWidget(WheelGame game, int xForm, int yForm, SceneNode child) {
    super(game, xForm, yForm, child);
    setFlagBits( 2, 128);
  }
}
