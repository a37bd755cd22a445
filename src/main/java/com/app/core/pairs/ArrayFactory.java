/*
 * Supplies one shared factory, returned by both static getters, whose arrays are typed
 * KeyedPair[].
 */
package com.app.core.pairs;

import com.util.array.ObjectFactory;

/**
 * Array factory for keyed pairs
 */
public class ArrayFactory implements ObjectFactory {

	private static final ArrayFactory INSTANCE = new ArrayFactory();

	public static ArrayFactory getInstance() {
		return INSTANCE;
	}

	public static ArrayFactory defaultFactory() {
		return INSTANCE;
	}

	@Override
	public final Object[] newArray(int capacity) {
		// The runtime type is KeyedPair[], so storing any other object throws ArrayStoreException.
		return new KeyedPair[capacity];
	}

}
