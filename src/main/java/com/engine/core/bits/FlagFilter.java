/*
 * Filters objects by one flag word. setMasks chooses the word index, the mask and the test op, and
 * accepts hands all three to the object's own testBits.
 */
package com.engine.core.bits;

import com.app.bits.BitOps;
import com.core.util.Filter;

/**
 * Accepts the objects whose flag word at the configured index passes the configured mask test
 * (op codes as in BitOps.testBits); anything that has no flag words is rejected.
 */
public class FlagFilter extends Filter {

	/**
	 * All three stay 0 until setMasks is called.
	 */
	private int index;
	private int mask;
	private int op;

	public void setMasks(int index, int mask, int op) {
		this.index = index;
		this.mask = mask;
		this.op = op;
	}

	@Override
	public boolean accepts(Object value) {
		// instanceof is false for null, so null is rejected without a call to testBits.
		return (value instanceof BitOps) && ((BitOps) value).testBits(index, mask, op);
	}
}
