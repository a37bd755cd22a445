/*
 * Empty abstract base that joins the Copyable and Relational interfaces for levels.
 */
package com.game.level;

import com.core.util.Copyable;
import com.core.util.Relational;

abstract public class LevelBase implements Copyable, Relational
{
    protected LevelBase() { }
}
