/*
 * Box subclass carrying a mode, a count and an amount. The default is mode 0, count 1 and amount
 * 0, and copy() goes through the copy constructor, which keeps all three plus the Box state.
 */
package com.b.e.scene2;

import com.core.util.Box;

public class KeyFrame extends Box {
	public int mode;
	public int count;
	public float amount;

	public KeyFrame() {
		this(0, 1, 0.0f);
	}

	/**
	 * @param mode
	 * @param count
	 * @param amount
	 */
	public KeyFrame(int mode, int count, float amount) {
		super();
		this.mode = mode;
		this.count = count;
		this.amount = amount;
	}

	public KeyFrame(KeyFrame src) {
		super(src);
		this.mode = src.mode;
		this.count = src.count;
		this.amount = src.amount;
	}

	@Override
	public Object copy() {
		return new KeyFrame(this);
	}
}
