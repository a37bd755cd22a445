package com.engine.core.sort;

/**
 * Data kept in step with a sort: every exchange the sort makes is repeated here.
 */
public interface Swappable {

	/**
	 * Exchanges the elements at positions i and j.
	 */
	void swap(int i, int j);
}
