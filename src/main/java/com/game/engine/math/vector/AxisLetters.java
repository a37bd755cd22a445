/*
 * Holds the three axis letters x, y and z in lower and upper case.
 */
package com.game.engine.math.vector;

public abstract class AxisLetters {
    private static final char[] lowerLetters = {'x', 'y', 'z'};
    private static final char[] upperLetters = {'X', 'Y', 'Z'};
}
