/*
 * Resets each non-null slot of an array and sets it to null, leaving every slot empty.
 */
package com.app.pool;

public class Recycler {

	public static void recycleAll(Poolable[] slots) {
		for (int i = 0; i < slots.length; i++) {
			Poolable resource = slots[i];
			if (resource != null) {
				resource.reset();
				slots[i] = null;
			}
		}
	}
}
