/*
 * Pooled record of one purchase outcome, filled by initialize and checked with isSucceeded, with
 * an optional callback and payload attached by setCallback.
 */
package com.b.e.purchase;

import com.app.pool.Poolable;

public class Order extends Poolable {
	public Transaction callback;
	public Product product;
	public Object payload2;
	public int resultCode;

	@Override
	public void reset() {
		super.reset();
		product = null;
	}

	public void setCallback(Transaction callback, Object payload) {
		this.callback = callback;
		payload2 = payload;
	}

	/**
	 * Success needs both index 3 and a zero result code.
	 */
	public boolean isSucceeded() {
		return (index == 3 && resultCode == 0);
	}

	public void initialize(int index, Product product, int resultCode, long timestamp) {
		this.index = index;
		this.product = product;
		this.resultCode = resultCode;
		this.timestamp = timestamp;
	}
}
