/*
 * Exposes an int key for objects that are matched by key.
 */
package com.app.core.pairs;

public interface Keyed {
	public int getKey();
}
