/*
 * Insertion sort of short keys that reports each exchange of adjacent keys, so data in parallel
 * arrays is reordered the same way as the keys.
 */
package com.engine.core.sort;

/**
 * Sorts keys in place and mirrors each exchange on a {@link Swappable}, so parallel data follows
 * its keys.
 */
public final class Sorter {

	private Sorter() {
	}

	/**
	 * Sorts the first count keys into ascending order (stable: equal keys keep their order).
	 * @param keys The sort keys; reordered in place.
	 * @param count How many keys, from index 0, to sort.
	 * @param data Told of every exchange of two adjacent keys; may be null.
	 */
	public static void sort(short[] keys, int count, Swappable data) {
		for (int i = 1; i < count; i++) {
			// The strict > stops at an equal key, which keeps the sort stable. Keys 3,1,2 give
			// swap(0,1) and then swap(1,2), ending as 1,2,3.
			for (int j = i; j > 0 && keys[j - 1] > keys[j]; j--) {
				short t = keys[j];
				keys[j] = keys[j - 1];
				keys[j - 1] = t;
				if (data != null) {
					data.swap(j - 1, j);
				}
			}
		}
	}
}
