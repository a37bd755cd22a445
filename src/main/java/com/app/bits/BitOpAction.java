/*
 * Sink that sets or clears its mask bits in word index of the offered BitOps object, always
 * returning 0.
 */
package com.app.bits;

import com.core.util.Sink;

public class BitOpAction extends Sink {

	private int index;
	private int mask;
	private boolean set;

	@Override
	public int offer(Object v) {
		BitOps wordArray = (BitOps) v;
		if (this.set) {
			wordArray.setBits(this.index, this.mask);
		} else {
			wordArray.clearBits(this.index, this.mask);
		}
		return 0;
	}

}
