/*
 * Declares a single callback taking a caller, two ints and extra data.
 */
package com.app.core.pairs;

public interface Callback {
	void invoke(Object caller, int v1, int v2, Object data);
}
