/*
 * Wraps two fixed ints and tests a flags value against them through BitUtils.matchesOp.
 */
package com.app.bits;

public class FlagMatcher {

	private final int mask;
	private final int value;

	public FlagMatcher(int m, int v) {
		this.mask = m;
		this.value = v;
	}

	public boolean matches(int f) {
		return BitUtils.matchesOp(f, this.value, this.mask);
	}

}
