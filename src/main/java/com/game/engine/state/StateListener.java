/*
 * One method receives both the world and its new state as an int, so a single listener can serve
 * several worlds.
 */
package com.game.engine.state;

import com.game.level.GameWorld;

/**
 * Told by a GameWorld each time it enters a new state (GameWorld.addStateListener).
 */
public interface StateListener
{
  public void onStateChanged ( GameWorld world, int state );
}
