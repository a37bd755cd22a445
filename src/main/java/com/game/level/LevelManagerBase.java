/*
 * Abstract LevelManager whose constructor passes a null engine and a null map to its parent.
 */
package com.game.level;

abstract public class LevelManagerBase extends LevelManager
{
    protected LevelManagerBase() { super(null, null); }
}
