/*
 * Keeps one float weight per entity and swaps weights along with items, so the two arrays stay
 * aligned.
 */
package com.app.entity;

public class FloatList extends EntityList {

	private float[] weights;

	@Override
	public void swap(int index, int i) {
		super.swap(index, i);
		float swap = this.weights[index];
		this.weights[index] = this.weights[i];
		this.weights[i] = swap;
	}
}
