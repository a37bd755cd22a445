/*
 * Adds an int value to Keyed, which Matches and PairFilter compare.
 */
package com.app.core.pairs;

public interface KeyedPair extends Keyed {
	public int getValue();
}
