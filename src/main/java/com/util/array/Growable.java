package com.util.array;

/**
 * Minimal contract for a store that grows on demand.
 */
public interface Growable {
	void ensureCapacity(int minCapacity);

	int getSize();
}
