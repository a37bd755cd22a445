/*
 * Integer bit tricks: bit counting, power-of-two tests, the next value with the same number of set
 * bits, alignment padding, and an XOR over a byte range keyed by the character sum of a string.
 */
package com.app.core.util;

public class BitMath {
	
	public static int countBits(byte decompressedBlock) {
		// Only bits 0 to 7 are tested, so the sign extension of a negative byte is not counted and
		// the result is 0 to 8.
		return BitMath.countMatchingBits(decompressedBlock, 1, 8);
	}
	
	/**
	 * Returns -1 for non-powers of two; zero passes isPowerOfTwo and yields 32, since
	 * trailingZeros(0) is 32.
	 */
	public static int log2(int value) {
		if (!BitMath.isPowerOfTwo(value)) {
			return -1;
		}
		return BitMath.trailingZeros(value);
	}
	
	public static int repeatPattern(int sourceNumber, int maxBit) {
		// ORs the value shifted by 0 up to maxBit-1, e.g. (1, 4) gives 0b1111 = 15.
		int ret = 0;
		for (int i = 0; i < maxBit; ++i)
			ret |= (sourceNumber << i);
		return ret;
	}
	
	public static int countMatchingBits(int badFlags, int bitPattern, int max) {
		int on = 0;
		for (int i = 0; i < max; i++) {
			// Counts the shifts i whose shifted pattern overlaps the value, e.g. pattern 1, max 8
			// and value 0b101 give 2.
			int xored = (bitPattern << i) & badFlags;
			if (xored != 0) {
				on += 1;
			}
		}
		return on;
	}
	
	private static int checksum(char[] chars) {
		int ret = 0;
		for (char c : chars)
			ret += c;
		return ret;
	}
	
	public static final void xorRange(byte[] out, int start, int length, byte value) {
		final int end = start + length;
		for (int i = start; i < end; ++i)
			out[i] ^= value;
	}
	
	public static final void xorRangeByKey(byte[] out, int start, int length, int key_type, String salt) {
		if (key_type == 1) {
			// Only key_type 1 changes the data. The key byte is the low 8 bits of the sum of the
			// salt's chars, and applying it twice restores the bytes.
			xorRange(out, start, length, (byte) checksum(salt.toCharArray()));
		}
	}
	
	// Starts with the lowest bitCount bits set and steps that many times to the next larger value with the same bit count.
	public static int nextCombination(int bitCount, int steps) {
		// E.g. bitCount 2 and steps 1: 0b11 gives ripple 4 and then 0b101 = 5.
		int set = (1 << bitCount) - 1;
		for (int i = 0; i < steps; ++i) {
			int ripple = ((set - 1) | set) + 1;
			set = ((((ripple & -ripple) / (set & -set)) >> 1) - 1) | ripple;
		}
		return set;
	}
	
	public static final void applyKey(byte[] data, int start, int length, int key_type, String salt) {
		xorRangeByKey(data, start, length, key_type, salt);
	}
	
	public static boolean isPowerOfTwo(int x) {
		// Clearing the lowest set bit leaves zero for powers of two, and also for 0 and
		// Integer.MIN_VALUE.
		return (x & (x - 1)) == 0;
	}
	
	public static int trailingZeros(int x) {
		int ret = 0;
		// Turns the trailing zeros into a mask of ones, e.g. 8 becomes 0b111 and the count is 3.
		x = (x - 1) & ~x;
		while (x != 0) {
			ret++;
			x >>>= 1;
		}
		return ret;
	}
	
	// Next larger value with the same number of set bits as current.
	public static int nextSetBitStep(int next, int current) {
		// The next argument is overwritten, so only current matters, and current must be nonzero
		// or the division throws. E.g. 6 (0b110) gives ripple 8 and ones 1, so the result is 9
		// (0b1001).
		int smallest = (current & -current);
		int ripple = current + smallest;
		int new_smallest = (ripple & -ripple);
		int ones = ((new_smallest / smallest) >> 1) - 1;
		next = ripple | ones;
		return next;
	}
	
	public static int ceilPowerOfTwo(int value) {
		int ret = 1;
		// Smallest power of two not below value, e.g. 5 gives 8; any value up to 1 gives 1.
		while (ret < value)
			ret <<= 1;
		return ret;
	}
	
	public static final int paddingToAlign(int fromAddr, int requiredAlignment) {
		// The mask works only when requiredAlignment is a power of two, e.g. address 13 with
		// alignment 8 leaves remainder 5 and needs padding 3.
		int rem = fromAddr & (requiredAlignment - 1);
		return (rem == 0 ? 0 : requiredAlignment - (rem));
	}
	
	public static boolean isZeroOrOne(int test) {
		return test == 0 || test == 1;
	}
}
