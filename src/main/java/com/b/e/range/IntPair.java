/*
 * Immutable holder for two int values, fixed at construction.
 */
package com.b.e.range;

public class IntPair {
	public final int first;
	public final int second;

	public IntPair(int a, int b) {
		first = a;
		second = b;
	}
}
