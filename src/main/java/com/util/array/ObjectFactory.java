package com.util.array;

/**
 * Supplies the Object arrays that ObjectList allocates, so it decides their runtime element type.
 */
public interface ObjectFactory {
	Object[] newArray(int length);
}
