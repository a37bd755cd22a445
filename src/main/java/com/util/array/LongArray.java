/*
 * Growable long array with append, indexed read and removal; removal closes the gap through
 * AbstractArray.removeAt, which shifts the tail left via moveRange. Growth follows the same
 * whole-increment rule as the other arrays, and copy builds a new instance from the copy
 * constructor.
 */
package com.util.array;

public class LongArray extends AbstractArray {

	// constructors
	public LongArray(int size, int inc) {
		this(size, inc, 1);
	}

	public LongArray(int size, int inc, int width) {
		super(inc, width);
		setElements(new long[size]);
	}

	public LongArray(LongArray r) {
		super(r);
		elements = PrimitiveArrays.copyLongsInto(r.elements, elements);
	}

	// access
	private void setElements(long[] a) {
		elements = a;
	}

	@Override
	protected final void moveRange(int from, int to, int length) {
		System.arraycopy(elements, from, elements, to, length);
	}

	public final void add(long element) {
		if (size == elements.length)
			ensureCapacity(size + 1);
		elements[size++] = element;
	}

	public final void ensureCapacity(int required) {
		final int oldLength = elements.length;
		if (required > oldLength) {
			long[] temp = new long[computeCapacity(oldLength, required, increment)];
			System.arraycopy(elements, 0, temp, 0, elements.length);
			setElements(temp);
		}
	}

	public final long removeIndex(int index) {
		// Read before removeAt shifts the tail over this slot.
		final long v = elements[index];
		super.removeAt(index);
		return v;
	}

	public final long get(int index) {
		return elements[index];
	}

	// primitive fields
	private long[] elements;

	@Override
	public Object copy() {
		return new LongArray(this);
	}
}
