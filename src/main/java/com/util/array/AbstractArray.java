/*
 * Base for growable arrays: it holds the element count, growth increment and row width, while each
 * subclass owns its backing array and supplies moveRange, through which moveElement and removeAt
 * shift elements.
 */
package com.util.array;

import com.core.util.Copyable;

public abstract class AbstractArray implements Copyable {
	static public int computeCapacity(int maxCapacity, int requiredCapacity, int increment) {
		// Grows past maxCapacity in whole increments, so callers check that requiredCapacity
		// exceeds it first. Capacity 8, increment 8, 20 required: 8 + 8 * (11 / 8 + 1) = 24. A
		// zero increment divides by zero.
		return maxCapacity + increment * ((requiredCapacity - maxCapacity - 1) / increment + 1);
	}

	// attributes
	final int width;
	int size;
	int increment;

	// constructors
	protected AbstractArray(int inc, int width) {
		increment = inc;
		this.width = width;
	}

	protected AbstractArray(AbstractArray r) {
		increment = r.increment;
		width = r.width;
		size = r.size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	protected abstract void moveRange(int from, int to, int length);

	protected void moveElement(int from, int to) {
		if (from < to)
			moveRange(from + 1, from, to - from);
		else
			moveRange(to, to + 1, from - to);
	}

	public final int getIncrement() {
		return increment;
	}

	protected final void removeAt(int index) {
		// Size drops first, so size - index is the count of elements after the removed slot.
		size--;
		if (index != size)
			moveRange(index + 1, index, size - index);
	}

	public final int getSize() {
		return size;
	}

	public final int size() {
		return size;
	}

	public final boolean isEmpty() {
		return size == 0;
	}

	public void clear() {
		size = 0;
	}

	public final int getRowCount() {
		return size / width;
	}

	public final int getWidth() {
		return width;
	}
}
