/*
 * Lets a node switch its own active state for TimedSpinController.
 */
package com.app.game.wheel;

public interface Toggleable {
  public void setActive(boolean active);
}
