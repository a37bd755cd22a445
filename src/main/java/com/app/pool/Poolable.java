/*
 * Base for pooled objects: reset clears the payload and marks the object pooled, and the
 * constructor calls reset.
 */
package com.app.pool;

public abstract class Poolable {

	public int generation;

	public boolean pooled;
	public int index;
	public Object payload;
	public long timestamp;

	public Poolable() {
		reset();
	}

	public void reset() {
		acquire(null);
	}
	
	public void acquire(Object payload) {
		this.pooled = true;
		this.payload = payload;
	}
}
