/*
 * Growable int list with an optional row width, built on AbstractArray like GridPool. Appends grow
 * the backing array in whole increments; the list also offers linear search, sorted insertion, a
 * duplicate check and a hash that sums the used values. getArray exposes the backing array, while
 * toArray and copyOf return a fresh copy of the used values, or null when empty.
 */
package com.util.array;

import java.util.Arrays;
import java.util.NoSuchElementException;

public class IntList extends AbstractArray {

	// constructors
	public IntList(int size, int inc) {
		this(size, inc, 1);
	}

	public IntList(int size, int inc, int width) {
		super(inc, width);
		setElements(new int[size]);
	}

	public IntList(IntList r) {
		super(r);
		elements = PrimitiveArrays.cloneIntsInto(r.elements, elements);
	}

	public IntList(int[] array) {
		this(array, 1);
	}

	public IntList(int[] array, int width) {
		// Capacity starts at the row count; increment starts at the row count, at least one.
		this(array.length / width, Math.max(1, array.length / width), width);
		addRange(array, 0, array.length);
	}

	// access
	private void setElements(int[] elements) {
		this.elements = elements;
	}

	public final boolean hasDuplicates() {
		// Compares every pair within the used range, so cost grows with the square of size.
		final int[] temp_a = elements;
		final int temp_e = size;
		for (int i = 0; i < temp_e; i++) {
			final int oi = temp_a[i];
			for (int j = i + 1; j < temp_e; j++) {
				final int element = temp_a[j];
				if (element == oi) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected final void moveRange(int from, int to, int length) {
		System.arraycopy(elements, from, elements, to, length);
	}

	public final void addSequence(int from, int count, final int startValue, int inc) {
		final int end2 = count + from;
		final int to = from;
		int element = startValue;
		// Only count matters here; from sets the loop bounds but values are always appended. (5,
		// 3, 10, 2) appends 10, 12, 14.
		for (int i = to; i < end2; i++) {
			add(element);
			element += inc;
		}
	}

	public final void setRange(int from, int count, int startValue, int inc) {
		// Delegates to addSequence, so the values are appended at the end.
		addSequence(from, count, startValue, inc);
	}

	public final void setLength(int n) {
		// Changes only size; capacity is not checked.
		setSize(n);
	}

	public void addAll(IntList intList) {
		addRange(intList, 0, intList.size);
	}

	public final void addRange(IntList intList, int index, int length) {
		addRange(intList.elements, index, length);
	}

	public void addDistinct(IntList existing, IntList list) {
		// Each value is tested only against existing, so repeats inside list are all added unless
		// existing is this list.
		for (int i = 0, n = list.getSize(); i < n; i++) {
			final int element = list.elements[i];
			if (!existing.contains(element)) {
				add(element);
			}
		}
	}

	/**
	 * Adds the values of list that are not in existing; same as addDistinct.
	 */
	public void addDifference(IntList existing, IntList list) {
		addDistinct(existing, list);
	}

	public final void addAll(int[] array) {
		addRange(array, 0, array.length);
	}

	public final void addRange(int[] array, int index, int length) {
		final int tempSize = size + length;
		if (tempSize > elements.length)
			ensureCapacity(tempSize);
		System.arraycopy(array, index, elements, size, length);
		size = size + length;
	}

	public final void set(int element, int index) {
		elements[index] = element;
	}

	public final int getValue(int row, int column) {
		return get(row * width + column);
	}

	public final void ensureCapacity(int required) {
		final int oldLength = elements.length;
		if (required > oldLength) {
			int[] temp = new int[computeCapacity(oldLength, required, increment)];
			System.arraycopy(elements, 0, temp, 0, elements.length);
			setElements(temp);
		}
	}

	public final void add(int element) {
		if (size == elements.length)
			ensureCapacity(size + 1);
		elements[size++] = element;
	}

	public final void insert(int element, int index) {
		// Size grows first; the shift copies the old size - index values one slot right.
		ensureCapacity(++size);
		System.arraycopy(elements, index, elements, index + 1, size - index - 1);
		elements[index] = element;
	}

	public final int removeIndex(int index) {
		// Read before removeAt shifts the tail over this slot.
		int v = elements[index];
		removeAt(index);
		return v;
	}

	public final int hashRange(int index, int length) {
		// A plain sum, so order doesn't matter: [1, 2] and [2, 1] hash alike.
		return PrimitiveArrays.sumIntRange(elements, index, length);
	}

	public final boolean removeValue(int id) {
		int idx = indexOf(id);
		if (idx == -1)
			return false;
		removeIndex(idx);
		return true;
	}

	public final int get(int k) {
		return elements[k];
	}

	public final int getCapacity() {
		return elements.length;
	}

	public final int capacity() {
		return elements.length;
	}

	public final void reserve(int required) {
		ensureCapacity(required);
	}

	public final void resize(int n) {
		// Slots past the old size keep what the backing array held there, zero only in freshly
		// grown storage.
		ensureCapacity(n);
		setSize(n);
	}

	/**
	 * Index of the value, or -1; same as indexOf.
	 */
	public final int lookup(int element) {
		return indexOf(element);
	}

	/**
	 * Same as set(element, index).
	 */
	public final void put(int element, int index) {
		elements[index] = element;
	}

	public final void insertSorted(int element) {
		// Expects a sorted list: finds the first value not below element and inserts before it, so
		// [1, 3, 3, 5] with 3 inserts at index 1.
		int k = 0;
		for (; k < size; k++)
			if (elements[k] >= element)
				break;
		if (k == size)
			add(element);
		else
			insert(element, k);
	}

	public final int first() {
		if (size == 0)
			throw new NoSuchElementException("IntArray.firstElement(): Array is empty!");
		return elements[0];
	}

	public final int last() {
		if (size == 0)
			throw new NoSuchElementException("IntArray.lastElement(): Array is empty!");
		return elements[size - 1];
	}

	public final int indexOf(int element) {
		return PrimitiveArrays.indexOfIntRange(elements, element, 0, size);
	}

	public final void trimToSize() {
		if (elements.length != size)
			setElements(PrimitiveArrays.copyIntsBounded(elements, new int[size]));
	}

	// inquiry
	public final boolean contains(int element) {
		return indexOf(element) != -1;
	}

	public final int[] getArray() {
		return elements;
	}

	public final int[] toArray() {
		return copyOf();
	}

	public final int[] copyOf() {
		// An empty list gives null rather than an empty array.
		if (size == 0)
			return null;
		int[] r = new int[size];
		System.arraycopy(elements, 0, r, 0, size);
		return r;
	}

	// processing
	public void sort() {
		// Sorts only the used range.
		Arrays.sort(elements, 0, size);
	}

	// primitive fields
	private int[] elements;

	@Override
	public Object copy() {
		return new IntList(this);
	}

	public final int hash() {
		return hashRange(0, size);
	}
}
