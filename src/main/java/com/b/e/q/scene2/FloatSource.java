package com.b.e.q.scene2;

/**
 * Supplies a single float value.
 */
public interface FloatSource {
	/**
	 * Each call returns a single float.
	 */
	float get();
}
