/*
 * Stores state as an array of int words, each used as a set of bit flags, with word 0 acting as
 * the primary flags word that getFlags returns. The array starts with defaultSize() entries, and
 * ensureCapacity can resize it while keeping the overlapping prefix. A small core of methods does
 * the work: setBits, clearBits, testBits, hasBits and hasAnyBit, plus their word-0 forms. The many
 * other public methods forward to that core unchanged and differ only in whether a test needs all
 * mask bits or any of them. copy() builds a new instance through the copying constructor.
 */
package com.app.bits;

import com.util.array.PrimitiveArrays;
import com.core.util.Copyable;

public class BitArray implements Flags, BitOps, Copyable {

	/**
	 * Index 0 holds the flags word. Every accessor indexes this array directly, so an index at or
	 * past its length throws ArrayIndexOutOfBoundsException.
	 */
	private int[] words;

	public BitArray() {
		// defaultSize() is virtual and runs here before any subclass field initializers, so an
		// override must not depend on subclass fields.
		ensureCapacity(defaultSize());
	}
	
	protected int defaultSize() {
		return 1;
	}

	public void ensureCapacity(int capacity) {
		int[] old = this.words;
		// Reallocates whenever the length differs, so the array can shrink as well as grow. The
		// first call sees null and only allocates.
		if (old == null || old.length != capacity) {
				int[] words = new int[capacity];
				this.words = words ;
				if (old != null) {
					// Copies the shorter of the two lengths. Growing from 1 word to 3 keeps word 0
					// and leaves words 1 and 2 at zero, while shrinking drops the trailing words.
					System.arraycopy(old, 0, words, 0, capacity < old.length ? capacity : old.length);
				}
		}
	}

	public BitArray(BitArray src) {
		this.words = PrimitiveArrays.cloneIntsInto(src.words, this.words);
	}

	public final int getWord(int i) {
		return this.words[i];
	}
	
	@Override
	public final int getFlags() {
		return this.words[0];
	}

	public final void setFlag(int f, boolean value) {
		setBitInWord(0, f, value);
	}

	@Override
	public final boolean testBits(int index, int mask, int op) {
		switch (op) {
			// Op codes match BitUtils.matchesOp: 0 means all mask bits set, 1 any set, 2 none set,
			// 3 word equals mask exactly, 4 always true; any other op returns false. Example: word
			// 0b0110 with mask 0b0010 gives true for ops 0 and 1 and false for ops 2 and 3.
			case 0: return (words[index] & mask) == mask;
			case 1: return (words[index] & mask) != 0;
			case 2: return (words[index] & mask) == 0;
			case 3: return mask == words[index];
			case 4: return true;
		}
		return false;
	}

	public final void setBitInWord(int index, int flag, boolean set) {
		if (set) {
			setBits(index, flag);
		} else {
			clearBits(index, flag);
		}
	}

	@Override
	public final void setBits(int index, int mask) {
		this.words[index] |= mask;
	}
	
	public final void addFlags2(int f) {
		this.words[0] |= f;
	}

	@Override
	public final void clearBits(int index, int n) {
		this.words[index] &= ~ n;
	}

	public final void removeFlags(int f) {
		this.words[0] &= ~f;
	}

	public final boolean hasBits(int index, int mask) {
		return (words[index] & mask) == mask;
	}

	public final boolean hasFlags(int f) {
		return (this.words[0] & f) == f;
	}

	public final boolean hasAnyFlag(int f) {
		return (f & this.words[0]) != 0;
	}
	
	public final boolean hasAnyBit(int index, int mask) {
		return (this.words[index] & mask) != 0;
	}
	
	// flag helpers on word 0 (or on the given word)

	public final boolean hasFlag(int f) {
		// One-argument forms act on word 0, and the aliases use different tests. hasFlag,
		// hasFlagBit, testFlags(f) and isFlagSet(f) pass if any bit of f is set, while hasFlags(f)
		// and hasFlagBits(f) need all of them. With word 0 = 0b0101 and f = 0b0011, the first
		// group returns true and the second returns false.
		return hasAnyFlag(f);
	}

	public final void addFlag(int f) {
		addFlags2(f);
	}

	public final void addFlags(int f) {
		addFlags2(f);
	}

	public final void setFlag(int f) {
		addFlags2(f);
	}

	public final void clearFlag(int f) {
		removeFlags(f);
	}

	public final boolean testFlags(int mask, int op) {
		return testBits(0, mask, op);
	}

	public final int readFlags(int index) {
		return getWord(index);
	}

	public final void setFlagBits(int index, int mask) {
		setBits(index, mask);
	}

	public final void clearFlags(int index, int mask) {
		clearBits(index, mask);
	}

	public final boolean hasFlagBits(int index, int mask) {
		return hasBits(index, mask);
	}

	public final void setStateBit(int index, int mask, boolean on) {
		setBitInWord(index, mask, on);
	}

	public final boolean hasFlags(int index, int mask) {
		return hasBits(index, mask);
	}

	public final boolean hasFlagBit(int f) {
		return hasAnyFlag(f);
	}

	public final boolean hasFlagBits(int f) {
		return hasFlags(f);
	}

	public final boolean testFlags(int f) {
		return hasAnyFlag(f);
	}

	public final int getFlags(int index) {
		return getWord(index);
	}

	public final int getField(int index) {
		return getWord(index);
	}

	public final void setFlagBits(int f) {
		addFlags2(f);
	}

	public final void clearFlags(int f) {
		removeFlags(f);
	}

	public final void setFlags(int index, int mask) {
		setBits(index, mask);
	}

	public final void setField(int index, int mask) {
		setBits(index, mask);
	}

	public final void setLayerFlags(int index, int mask) {
		setBits(index, mask);
	}

	public final void updateFlags(int index, int mask) {
		setBits(index, mask);
	}

	public final void updateFlags(int index, int mask, boolean on) {
		setBitInWord(index, mask, on);
	}

	public final void clearField(int index, int mask) {
		clearBits(index, mask);
	}

	public final boolean isFlagSet(int f) {
		return hasAnyFlag(f);
	}

	public final void setLayerFlags(int f) {
		addFlags2(f);
	}

	public final boolean isFlagSet(int index, int mask) {
		// This method and testField pass when any mask bit is set in the word, whereas
		// hasFlags(index, mask) and hasFlagBits(index, mask) need every mask bit.
		return hasAnyBit(index, mask);
	}

	public final boolean testField(int index, int mask) {
		return hasAnyBit(index, mask);
	}

	@Override
	public Object copy() {
		return new BitArray(this);
	}
}
