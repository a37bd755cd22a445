/*
 * Empty link that places the vector math classes under AxisLetters.
 */
package com.game.engine.math.vector;

public abstract class VectorBase extends AxisLetters {
}
