package com.util.array;

/**
 * Single-method callback that receives a source position and a destination position.
 */
public interface Shifter {
	public void shift(int from, int to);
}
