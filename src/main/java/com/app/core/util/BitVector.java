/*
 * Reads and writes bit fields in a byte array, where bit 0 is the least significant bit of byte 0
 * and every index is shifted by a fixed bit offset. position is shared scratch state, and after
 * each read or write it holds fromBit plus numBits.
 */
package com.app.core.util;

public class BitVector {
	
	private byte[] data;
	private final int offset;
	private int position = 0;
	
	public BitVector(int bits) {
		// Rounds up to whole bytes, e.g. 10 bits needs 2 bytes.
		this(new byte[(bits + 8 - 1) / 8], 0);
	}
	
	public BitVector(byte[] byteData, int offset) {
		this.data = byteData;
		this.offset = offset;
	}
	
	public final int capacity() {
		return (data.length * 8) - offset;
	}
	
	public int readBits(int fromBit, int numBits) {
		position = offset + fromBit;
		byte b = data[position / 8];
		int ret = 0;
		for (int x = 0; x < numBits; ++x) {
			if (position % 8 == 0)
				b = data[position / 8];
			int bit = (b >>> (position % 8)) & 1;
			// The first bit read lands in bit 0 of the result.
			ret |= bit << x;
			++position;
		}
		position -= offset;
		return ret;
	}
	
	public void writeBits(int fromBit, int numBits, int xorByte) {
		position = offset + fromBit;
		
		int i = position / 8;
		byte b = data[i];
		
		for (int x = 0; x < numBits; ++x) {
			// Clears the target bit and then sets it from bit x of xorByte, so only the low
			// numBits bits of xorByte are used.
			b = (byte) (b & ~(1 << (position % 8)) | ((xorByte >>> x) & 1) << (position % 8));
			data[i] = b;
			if (++position % 8 == 0) {
				++i;
				// This guard lets a write end exactly at the last byte without reading past the
				// array.
				if (i < data.length) {
					b = data[position / 8];
				}
			}
		}
		
		position -= offset;
	}
	
	public final void writeBit(int position, boolean b) {
		this.writeBits(position, 1, b ? 1 : 0);
	}
	
	public final int countSetBits() {
		int ret = 0;
		// With no offset, whole bytes are counted; otherwise each bit is read one at a time
		// through readBits.
		if (offset == 0) {
			for (int i = 0; i < data.length; ++i) {
				ret += BitMath.countBits(data[i]);
			}
		} else {
			final int end = this.capacity();
			for (int i = 0; i < end; ++i) {
				int value = this.readBits(i, 1);
				if (value == 1)
					++ret;
			}
		}
		return ret;
	}
}
