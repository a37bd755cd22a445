/*
 * Growable float array with a row width, read as a row-major grid by getValue. Appends go through
 * add and addAll, which grow the backing array in whole increments via ensureCapacity. toArray
 * returns the backing array itself, so its length can exceed size.
 */
package com.util.array;

import java.util.NoSuchElementException;

public class GridPool extends AbstractArray {
	public GridPool(int size, int inc) {
		this(size, inc, 1);
	}

	public GridPool(int size, int inc, int width) {
		super(inc, width);
		setElements(new float[size]);
	}

	public GridPool(GridPool r) {
		super(r);
		elements = PrimitiveArrays.cloneFloatsInto(r.elements, elements);
	}

	public GridPool(float[] array) {
		this(array, 1);
	}

	public GridPool(float[] array, int width) {
		// Capacity and increment start at the row count, not the value count; addAll then grows to
		// fit. Six values of width 3 give capacity 2 and increment 2, and 2 + 2 * (3 / 2 + 1) = 6.
		// The increment is at least one so fewer values than width still grow.
		this(array.length / width, Math.max(1, array.length / width), width);
		addAll(array, 0, array.length);
	}

	// access
	private void setElements(float[] elem) {
		elements = elem;
	}

	// commands
	public final void add(float elem) {
		if (size == elements.length)
			ensureCapacity(size + 1);
		elements[size++] = elem;
	}

	public final void set(float element, int index) {
		elements[index] = element;
	}

	@Override
	protected final void moveRange(int from, int to, int length) {
		System.arraycopy(elements, from, elements, to, length);
	}

	public final void addAll(float[] array, int index, int length) {
		final int tempSize = size + length;
		if (tempSize > elements.length)
			ensureCapacity(tempSize);
		System.arraycopy(array, index, elements, size, length);
		size = size + length;
	}

	public final void setRange(float[] array, int index, int length, int n) {
		// Overwrites from position n without touching size or capacity, so the target range must
		// already lie inside the backing array.
		System.arraycopy(array, index, elements, n, length);
	}

	public final float getValue(int row, int column) {
		// Row 2, column 1 at width 3 reads index 7.
		return get(row * width + column);
	}

	public final void insertRange(float[] array, int index, int length, int i) {
		// Size grows before the capacity check, so the tail copy length size - i - length is the
		// old count of values from i on, shifted right to open a gap of length.
		ensureCapacity(size += length);
		System.arraycopy(elements, i, elements, i + length, size - i - length);
		System.arraycopy(array, index, elements, i, length);
	}

	public final void ensureCapacity(int required) {
		final int oldLength = elements.length;
		if (required > oldLength) {
			float[] temp = new float[computeCapacity(oldLength, required, increment)];
			System.arraycopy(elements, 0, temp, 0, elements.length);
			setElements(temp);
		}
	}

	public final void move(int from, int to) {
		// Saved before the shift, which overwrites this slot.
		float e = elements[from];
		super.moveElement(from, to);
		elements[to] = e;
	}

	public final float get(int index) {
		return elements[index];
	}

	public final float last() {
		if (size == 0)
			throw new NoSuchElementException("FloatArray.lastElement(): Array is empty!");
		return elements[size - 1];
	}

	/**
	 * Scales the values so they add up to 1; for example weights 1 and 3 become 0.25 and 0.75. A
	 * zero sum leaves them unchanged.
	 */
	public final void normalize() {
		float sum = 0;
		for (int i = 0; i < size; i++)
			sum += elements[i];
		if (sum != 0) {
			for (int i = 0; i < size; i++)
				elements[i] /= sum;
		}
	}

	public final float first() {
		if (size == 0)
			throw new NoSuchElementException("FloatArray.firstElement(): Array is empty!");
		return elements[0];
	}

	public final void trimToSize() {
		// Shrinks the backing array to exactly size values.
		if (elements.length != size)
			setElements(PrimitiveArrays.copyFloatsBounded(elements, new float[size]));
	}

	// inquiry
	public final float[] toArray() {
		return elements;
	}

	// primitive fields
	private float[] elements;

	@Override
	public Object copy() {
		return new GridPool(this);
	}
}
