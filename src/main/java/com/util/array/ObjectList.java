/*
 * Growable Object list that keeps a running count of non-null elements beside size. The methods
 * that write or drop slots update nonNullCount, and indexOf, lastIndexOf and addUnique read it to
 * skip scans: a null can't be found when the count equals size, nor a non-null when it is zero.
 * Backing arrays come from an ObjectFactory, and copyOf picks a per-element copy from the
 * resulting array type. Slots freed by removeIndex, setSize, clear and compact are set to null.
 */
package com.util.array;

import com.app.bits.BitUtils;
import com.core.util.CloneUtil;
import com.core.util.Copyable;
import java.util.NoSuchElementException;

public class ObjectList extends AbstractArray {

	// constructors
	public ObjectList() {
		this(8, 8); // capacity, increment
	}

	public ObjectList(int size) {
		this(size, size); // increment = size
	}

	public ObjectList(int capacity, int inc) {
		this(capacity, inc, DefaultArrayFactory.getInstance());
	}

	public ObjectList(int size, int inc, int width, ObjectFactory factory) {
		super(inc, width);
		this.factory = factory;
		setElements(createArray(size));
	}

	public ObjectList(int size, int inc, ObjectFactory factory) {
		this(size, inc, 1, factory);
	}

	public ObjectList(ObjectList r) {
		super(r);
		this.nonNullCount = r.nonNullCount;
		this.factory = r.factory;
		// Copies the whole capacity, not just size elements, into a factory-made array of the same
		// length.
		this.elements = PrimitiveArrays.copyRefsBounded(r.elements, createArray(r.elements.length));
	}

	public ObjectList(Object[] array) {
		// The increment is at least one so an empty list can still grow, because computeCapacity
		// divides by it.
		this(array.length, Math.max(1, array.length));
		addAll(array);
	}
	/**
	 * Returns null for null input. Elements go through copyCopyables when the backing array is a
	 * Copyable array, otherwise through copyObjects.
	 */
	public static ObjectList copyOf(final ObjectList arrayList) {
		ObjectList r = null;
		if (arrayList != null) {
			r = (ObjectList) CloneUtil.cloneOf(arrayList);
			if (arrayList.elements instanceof Copyable[]) {
				CloneUtil.copyCopyables((Copyable[]) arrayList.elements, 0, (Copyable[]) r.elements, 0, arrayList.getSize());
			} else {
				CloneUtil.copyObjects((Object[]) arrayList.elements, 0, (Object[]) r.elements, 0, arrayList.getSize());
			}
		}
		return r;
	}

	// access
	private void setElements(Object[] a) {
		elements = a;
	}

	private Object[] createArray(int length) {
		return factory.newArray(length);
	}

	public final int indexOf(Object t, int startIndex) {
		// Uses nonNullCount to answer without scanning when the list holds only nulls or no nulls.
		if (nonNullCount == 0) {
			if (t != null) {
				return -1;
			}
		} else if (nonNullCount == size) {
			if (t == null) {
				return -1;
			}
		}
		return PrimitiveArrays.indexOfRefRange(elements, t, startIndex, size - startIndex);
	}

	@Override
	public void setSize(int n) {
		// Shrinking drops slots [n, size); their non-null count is subtracted and the slots
		// cleared. If none were null, the whole range length is used without a scan.
		if (n < size) {
			int nullCount = size - n;
			// count the non-null elements in the removed range
			int nonNullLength = 0;
			if (nonNullCount == size) {
				nonNullLength = nullCount;
			} else {
				int newNullCount = PrimitiveArrays.countNonNull(elements, n, nullCount);
				if (newNullCount > 0) {
					nonNullLength = newNullCount;
				}
			}
			// change count
			if (nonNullLength > 0) {
				nonNullCount -= nonNullLength;
				PrimitiveArrays.fillRefs(elements, null, n, nullCount);
			}
		}
		super.setSize(n);
	}

	@Override
	protected final void moveRange(int from, int to, int length) {
		System.arraycopy(elements, from, elements, to, length);
	}

	public final void add(Object element) {
		if (size == elements.length)
			ensureCapacity(size + 1);
		elements[size++] = element;
		if (element != null)
			nonNullCount++;
	}

	public final void addAll(Object[] array) {
		addAll(array, 0, array.length, 0);
	}

	public final void addAll(Object[] array, int index, int length, int flag) {
		// Capacity grows to the full length even when flag 1 or 4 ends up adding fewer elements.
		final int tempSize = size + length;
		if (tempSize > elements.length)
			ensureCapacity(tempSize);
		// Flag 1 takes precedence over 4, and 4 over 2.
		if (BitUtils.hasAnyBit(flag, 1)) {
			// flag 1: copy only the non-null elements
			final int actualLength = PrimitiveArrays.compactCopy(elements, size, array, index, length);
			size = size + actualLength;
			nonNullCount += actualLength;
		} else if (BitUtils.hasAnyBit(flag, 4)) {
			// flag 4: add only elements not yet contained
			for (int i = 0; i < length; i++) {
				final Object element = array[index + i];
				if (!contains(element))
					add(element);
			}
		} else {
			System.arraycopy(array, index, elements, size, length);
			size = tempSize;
			// flag 2: all copied elements are known to be non-null
			if (BitUtils.hasAnyBit(flag, 2))
				nonNullCount += length;
			else
				nonNullCount += PrimitiveArrays.countNonNull(array, index, length);
		}
	}

	/**
	 * Returns the slot used: appends when no slot is null, else reuses the first null slot. It
	 * doesn't check whether t is already present.
	 */
	public final int addUnique(Object t) {
		// check null count
		if (nonNullCount == size) {
			// there is no null
			add(t);
			return size - 1;
		}
		// replace a null
		final int in = indexOf((Object) null, 0);
		set(t, in);
		return in;
	}

	public final int lastIndexOf(Object t, int startIndex) {
		if (nonNullCount == 0) {
			if (t != null) {
				return -1;
			}
		} else if (nonNullCount == size) {
			if (t == null) {
				return -1;
			}
		}
		// Scans backward from the end down to startIndex inclusive, comparing by equals on t.
		for (int i = size - 1; i >= startIndex; i--) {
			if (t == null ? elements[i] == null : t.equals(elements[i]))
				return i;
		}
		return -1;
	}

	public final void swap(int i, int j) {
		final Object s = elements[i];
		elements[i] = elements[j];
		elements[j] = s;
	}

	public final void copyTo(Object[] a) {
		System.arraycopy(elements, 0, a, 0, size);
	}

	public final void copyInto(Object[] a) {
		copyTo(a);
	}

	public final void ensureCapacity(int required) {
		final Object[] temp_a = this.elements;
		final int oldLength = temp_a.length;
		if (required > oldLength) {
			int length = computeCapacity(oldLength, required, increment);
			Object[] temp = createArray(length);
			// The new array comes from the factory, so its runtime type stays the same.
			setElements(PrimitiveArrays.copyRefsBounded(temp_a, temp));
		}
	}

	public final void move(int from, int to) {
		final Object e = elements[from];
		super.moveElement(from, to);
		elements[to] = e;
	}

	public final void addNonNull(Object t) {
		if (t != null)
			add(t);
	}

	public final void insert(Object element, int index) {
		// Size grows first; the shift moves the old size - index elements one slot right.
		ensureCapacity(++size);
		System.arraycopy(elements, index, elements, index + 1, size - index - 1);
		elements[index] = element;
		if (element != null)
			nonNullCount++;
	}

	public final Object set(Object t, int n) {
		final Object old = elements[n];
		elements[n] = t;
		// Adjusts the count only when the slot changes between null and non-null.
		if (old == null) {
			if (t != null)
				nonNullCount++;
		} else {
			if (t == null)
				nonNullCount--;
		}
		return old;
	}

	public final void ensureSize(int ss) {
		ensureCapacity(ss);
		// Only grows the size, never shrinks it.
		if (size < ss) {
			this.setSize(ss);
		}
	}

	public final boolean contains(Object object) {
		return indexOf(object, 0) != -1;
	}

	@Override
	public final void clear() {
		// Clears the used slots before resetting size so the old references are dropped.
		PrimitiveArrays.fillRefs(elements, null, 0, size);
		super.clear();
		this.nonNullCount = 0;
	}

	public final void addNulls(int n) {
		for (int i = 0; i < n; i++)
			add(null);
	}

	public final boolean containsFromEnd(Object element) {
		return lastIndexOf(element, 0) != -1;
	}

	public final int indexOf(Object t) {
		return indexOf(t, 0);
	}

	public final Object get(int k) {
		return elements[k];
	}

	public final Object remove(int index) {
		return removeIndex(index);
	}

	public final boolean remove(Object element) {
		return removeValue(element);
	}

	public final Object replaceAt(Object t, int n) {
		return set(t, n);
	}

	public final void insertAt(Object element, int index) {
		insert(element, index);
	}

	/**
	 * Last element, or null when empty.
	 */
	public final Object peek() {
		return size == 0 ? null : elements[size - 1];
	}

	/**
	 * Removes and returns the last element, or null when empty.
	 */
	public final Object pop() {
		return size == 0 ? null : removeIndex(size - 1);
	}

	public final Object removeIndex(int index) {
		final Object t = elements[index];
		if (t != null)
			nonNullCount--;
		super.removeAt(index);
		// removeAt left a duplicate of the last element in the slot just past the new size; [a, b,
		// c] minus index 0 becomes [b, c, c] before this nulls slot 2.
		elements[size] = null;
		return t;
	}

	public final boolean removeValue(Object id) {
		int idx = PrimitiveArrays.indexOfRefRange(elements, id, 0, size);
		if (idx == -1)
			return false;
		removeIndex(idx);
		return true;
	}

	public AbstractArray newEmptyCopy() {
		// Keeps capacity, increment, width and factory, but no elements.
		final ObjectList r = new ObjectList(this);
		r.clear();
		return r;
	}

	public final int getCapacity() {
		return elements.length;
	}

	public final int capacity() {
		return elements.length;
	}

	public final Object first() {
		if (size == 0)
			throw new NoSuchElementException("ObjectArray.firstElement(): Array is empty!");
		return elements[0];
	}

	public final Object last() {
		if (size == 0)
			throw new NoSuchElementException("ObjectArray.lastElement(): Array is empty!");
		return elements[size - 1];
	}

	public final void clearElements() {
		// Stops once it has cleared nonNullCount slots, so a trailing run of nulls is never
		// scanned; size is unchanged, leaving the slots in the list as nulls.
		for (int k = 0, nullCount = 0; nullCount < nonNullCount; k++) {
			if (elements[k] != null) {
				elements[k] = null;
				nullCount++;
			}
		}
		nonNullCount = 0;
	}

	public final int getNonNullCount() {
		return nonNullCount;
	}

	/**
	 * Same as getNonNullCount.
	 */
	public final int count() {
		return nonNullCount;
	}

	public final int growth() {
		return increment;
	}

	public final void reserve(int required) {
		ensureCapacity(required);
	}

	public final void resize(int n) {
		ensureCapacity(n);
		setSize(n);
	}

	/**
	 * Removes the null slots, keeping the order of the other elements.
	 */
	public final void compact() {
		// Shifts non-null elements left in order; nonNullCount stays, since only nulls are
		// removed.
		int k = 0;
		for (int i = 0; i < size; i++) {
			if (elements[i] != null)
				elements[k++] = elements[i];
		}
		PrimitiveArrays.fillRefs(elements, null, k, size - k);
		size = k;
	}

	public final void trimToSize() {
		if (elements.length != size)
			setElements(PrimitiveArrays.copyRefsBounded(elements, createArray(size)));
	}

	// inquiry
	public final Object[] getArray() {
		return elements;
	}

	public final Object[] backingArray() {
		return elements;
	}

	public final Object[] getItems() {
		return elements;
	}

	/**
	 * Copies the elements into a and returns it.
	 */
	public final Object[] toArray(Object[] a) {
		copyTo(a);
		return a;
	}

	public final Object[] toArray() {
		Object[] r = null;
		if (size != 0) {
			// Made by the factory, so the copy keeps the backing array's runtime type; an empty
			// list gives null.
			r = createArray(size);
			System.arraycopy(elements, 0, r, 0, size);
		}
		return r;
	}

	// processing
	public final void reverse() {
		final Object[] elements = this.elements;
		// Swaps from both ends toward the middle; a middle element of an odd size stays put.
		for (int left = 0, right = size - 1; left < right; left++, right--) {
			final Object t_left = elements[left];
			elements[left] = elements[right];
			elements[right] = t_left;
		}
	}

	// primitive fields
	private Object[] elements;
	private final ObjectFactory factory;

	private int nonNullCount;

	@Override
	public Object copy() {
		return new ObjectList(this);
	}
}
