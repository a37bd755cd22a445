/*
 * Converts signed samples between widths without rescaling. Narrowing is a plain two's-complement
 * cast that keeps the low bits, and widening keeps the sign. Only scaleUp and shiftDown change
 * magnitude, shifting by log2 of size, and normalize divides by size.
 */
package com.app.core.util;

public class SignedConverter implements SampleConverter {
	
	private int size;
	private int shift;
	private float sizeFloat;
	private float inverseSize;
	
	public SignedConverter() {
		this(65536);
	}
	
	public SignedConverter(int size) {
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
		// Java converts the float to int first and then keeps the low 8 bits, e.g. 300.7f becomes
		// 300 and then 44.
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
		return (short) value;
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
		return (int) value;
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
		return (int) value;
	}
	
	@Override
	public final int scaleUp(byte value) {
		// The default size 65536 gives shift 16, so (byte)-2 gives -131072.
		return (int) (value << shift);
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
		return (int) (value << shift);
	}
	
	@Override
	public final float toFloat(byte value) {
		return (float) (value);
	}
	
	@Override
	public final float toFloat(float value) {
		return value;
	}
	
	@Override
	public final float toFloat(int value) {
		return (float) (value);
	}
	
	@Override
	public final float toFloat(short value) {
		return (float) (value);
	}
	
	@Override
	public final int shiftDown(int value) {
		// The arithmetic shift keeps the sign, so at the default size shiftDown(-131072) gives -2.
		return (int) (value >> shift);
	}
	
	@Override
	public final int passThrough(int value) {
		return (int) value;
	}
	
	@Override
	public final float normalize(int value) {
		// E.g. at size 65536, 32768 gives 0.5 and -65536 gives -1.0.
		return (float) (value) * inverseSize;
	}
	
}
