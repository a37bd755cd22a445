/*
 * Converts samples between widths by rescaling. An integer input is read as a fraction of its
 * type's full range, so narrowing keeps the top bits and widening repeats the bit pattern. size,
 * expected to be a power of two, sets the internal range that scaleUp, shiftDown and normalize
 * use.
 */
package com.app.core.util;

public class ScaledConverter implements SampleConverter {
	
	private int size;
	private int shift;
	private int upperShift;
	private float sizeFloat;
	private float inverseSize;
	
	public ScaledConverter() {
		this(65536);
	}
	
	public ScaledConverter(int size) {
		this.size = size;
		this.shift = BitMath.log2(size);
		// With the default 65536, both shift and upperShift are 16.
		this.upperShift = 32 - shift;
		this.sizeFloat = this.size;
		this.inverseSize = 1f / this.sizeFloat;
	}
	
	@Override
	public final byte toByte(byte value) {
		return (byte) value;
	}
	
	@Override
	public final byte toByte(float value) {
		return (byte) (value * 255);
	}
	
	@Override
	public final byte toByte(int value) {
		// Keeps the top 8 bits, e.g. 0x12345678 gives 0x12.
		return (byte) (value >> 24);
	}
	
	@Override
	public final byte toByte(short value) {
		// Takes the high byte of the unsigned 16-bit value, e.g. 0x1234 gives 0x12.
		return (byte) ((value & 0x0000ffff) >> 8);
	}
	
	@Override
	public final short toShort(byte value) {
		// Multiplying by 65535/255 = 257 repeats the byte, e.g. 0x12 gives 0x1212.
		return (short) ((value * 0xffff) / 0xff);
	}
	
	@Override
	public final short toShort(float value) {
		return (short) (value * 65535);
	}
	
	@Override
	public final short toShort(int value) {
		return (short) (value >> 16);
	}
	
	@Override
	public final short toShort(short value) {
		return (short) value;
	}
	
	@Override
	public final int toInt(byte value) {
		// 0xffffffff/0xff is 0x01010101, so 0x12 gives 0x12121212.
		return (int) (((value * 0xffffffffL)) / 0xff);
	}
	
	@Override
	public final int toInt(float value) {
		return (int) (long) (value * 0xffffffffL);
	}
	
	@Override
	public final int toInt(int value) {
		return (int) value;
	}
	
	@Override
	public final int toInt(short value) {
		return (value * 0xffff) / 0xffff;
	}
	
	@Override
	public final int scaleUp(byte value) {
		return (value * size) / 255;
	}
	
	@Override
	public final int scaleUp(float value) {
		return (int) (value * sizeFloat);
	}
	
	@Override
	public final int scaleUp(int value) {
		// Keeps the top shift bits as an unsigned value; at size 65536, 0x12345678 gives 0x1234.
		return (int) (value >>> upperShift);
	}
	
	@Override
	public final int scaleUp(short value) {
		return size == 65536 ? (int) value : (value * size) / 65535;
	}
	
	@Override
	public final float toFloat(byte value) {
		return (value) / 255f;
	}
	
	@Override
	public final float toFloat(float value) {
		return value;
	}
	
	@Override
	public final float toFloat(int value) {
		return (float) (value) / 0xffffffffL;
	}
	
	@Override
	public float toFloat(short value) {
		return (value) / 65535f;
	}
	
	@Override
	public final int shiftDown(int value) {
		// Moves a scaled value back into the top bits, so 0x1234 gives 0x12340000; the low bits
		// that scaleUp dropped stay lost.
		return (int) (value << upperShift);
	}
	
	@Override
	public final int passThrough(int value) {
		return (int) value;
	}
	
	@Override
	public final float normalize(int value) {
		// E.g. at size 65536, 32768 gives 0.5.
		return (float) (value) * inverseSize;
	}
	
}
