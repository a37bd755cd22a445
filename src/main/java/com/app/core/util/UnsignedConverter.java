/*
 * Converts samples that treat bytes and shorts as unsigned: these are masked to 0 to 255 or 0 to
 * 65535 before widening, while int and float inputs convert by plain casts. scaleUp shifts left by
 * log2 of size, shiftDown shifts back, and narrowing casts keep the low bits.
 */
package com.app.core.util;

public class UnsignedConverter implements SampleConverter {
	
	private int size;
	private int shift;
	private float sizeFloat;
	private float inverseSize;
	
	public UnsignedConverter() {
		this(65536);
	}
	
	public UnsignedConverter(int size) {
		this.size = size;
		this.shift = BitMath.log2(size);
		this.sizeFloat = this.size;
		this.inverseSize = 1f / this.sizeFloat;
	}
	
	@Override
	public final byte toByte(byte value) {
		return (byte) value;
	}
	
	@Override
	public final byte toByte(float value) {
		return (byte) value;
	}
	
	@Override
	public final byte toByte(int value) {
		return (byte) value;
	}
	
	@Override
	public final byte toByte(short value) {
		return (byte) value;
	}
	
	@Override
	public final short toShort(byte value) {
		// (byte)-1 becomes 255, not -1.
		return (short) (value & 0x0000000000ff);
	}
	
	@Override
	public final short toShort(float value) {
		return (short) value;
	}
	
	@Override
	public final short toShort(int value) {
		return (short) value;
	}
	
	@Override
	public final short toShort(short value) {
		return (short) value;
	}
	
	@Override
	public final int toInt(byte value) {
		return (int) (value & 0x000000ff);
	}
	
	@Override
	public final int toInt(float value) {
		return (int) value;
	}
	
	@Override
	public final int toInt(int value) {
		return (int) value;
	}
	
	@Override
	public final int toInt(short value) {
		// (short)-1 becomes 65535.
		return (int) (value & 0x0000ffff);
	}
	
	@Override
	public final int scaleUp(byte value) {
		// Masking before the shift keeps the result non-negative for 8-bit inputs, e.g. 255 at the
		// default shift of 16 gives 16711680.
		return (int) ((value & 0x000000ff) << shift);
	}
	
	@Override
	public final int scaleUp(float value) {
		return (int) (value * sizeFloat);
	}
	
	@Override
	public final int scaleUp(int value) {
		return (int) (value << shift);
	}
	
	@Override
	public final int scaleUp(short value) {
		return (int) ((value & 0x0000ffff) << shift);
	}
	
	@Override
	public final float toFloat(byte value) {
		return (float) (value & 0x000000ff);
	}
	
	@Override
	public final float toFloat(float value) {
		return value;
	}
	
	@Override
	public final float toFloat(int value) {
		// The int is not masked, so its sign is kept.
		return (float) (value);
	}
	
	@Override
	public final float toFloat(short value) {
		return (float) (value & 0x0000ffff);
	}
	
	@Override
	public final int shiftDown(int value) {
		// This is an arithmetic shift, so a value with bit 31 set stays negative.
		return (int) (value >> shift);
	}
	
	@Override
	public final int passThrough(int value) {
		return (int) value;
	}
	
	@Override
	public final float normalize(int value) {
		// E.g. at size 65536, 65535 gives about 0.99998.
		return (float) (value) * inverseSize;
	}
	
}
