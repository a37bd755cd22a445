/*
 * A mutable KeyedPair built from two ints or copied from another Pair. The copy constructor also
 * hands the source to the BitArray constructor.
 */
package com.app.core.pairs;

public class Pair extends com.app.bits.BitArray implements KeyedPair {
	int key, value;

	public Pair(int first, int second) {
		key = first;
		value = second;
	}

	public Pair(Pair src) {
		super(src);
		key = src.key;
		value = src.value;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public void setValue(int value) {
		this.value = value;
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
