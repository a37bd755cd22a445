/*
 * A mutable KeyedPair whose package-private key and value start at zero and are read directly by
 * PairIndex.
 */
package com.app.core.pairs;

public class KeyValueEntry extends com.app.bits.BitArray implements KeyedPair {
	int key, value;

	public KeyValueEntry() {
	}

	@Override
	public final int getKey() {
		return key;
	}

	@Override
	public final int getValue() {
		return value;
	}

}
