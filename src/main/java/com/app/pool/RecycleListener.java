/*
 * Callback that Pool.flush invokes with each resource before resetting it.
 */
package com.app.pool;

public interface RecycleListener {
	
	void onRecycle(Poolable item);
}
