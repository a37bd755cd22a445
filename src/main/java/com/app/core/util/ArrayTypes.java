/*
 * Maps six primitive array kinds to small integer codes and back. typeOf classifies an existing
 * array, newArray allocates one from a code, and elementSize gives the byte width of one element.
 * A code may carry flag bits in 0xC0, so each code-based lookup first strips them with typeCode.
 * Also holds helpers that print float arrays as separator-delimited text and parse them back.
 */
package com.app.core.util;

import com.b.e.text.StringUtils;

public abstract class ArrayTypes {
	
	public static final int BYTE_ARRAY = 0;
	public static final int SHORT_ARRAY = 1;
	public static final int INT_ARRAY = 2;
	public static final int LONG_ARRAY = 3;
	public static final int FLOAT_ARRAY = 4;
	public static final int DOUBLE_ARRAY = 5;
	
	/**
	 * Bit 7 marks a nested type; FLAGS_TYPE covers it and bit 6, and typeCode strips both before a
	 * code is used as a type.
	 */
	public static final int FLAG_NESTED = 0x80;
	public static final int FLAGS_TYPE = 0xC0;
	/**
	 * Byte width for each type code, in the same order as the constants, e.g. LONG_ARRAY gives 8.
	 */
	private static final int[] elementSizes;
	
	public static int typeCode(int type_with_flags) {
		// Clears bits 6 and 7, e.g. 0x82 (a nested int array) gives 2.
		return type_with_flags & ~FLAGS_TYPE;
	}
	
	public static int typeOf(Object array) {
		// Any other object, null included, gives -1.
		if (array instanceof byte[])
			return ArrayTypes.BYTE_ARRAY;
		else if (array instanceof short[])
			return ArrayTypes.SHORT_ARRAY;
		else if (array instanceof int[])
			return ArrayTypes.INT_ARRAY;
		else if (array instanceof long[])
			return ArrayTypes.LONG_ARRAY;
		else if (array instanceof float[])
			return ArrayTypes.FLOAT_ARRAY;
		else if (array instanceof double[])
			return ArrayTypes.DOUBLE_ARRAY;
		else
			return -1;
	}
	
	public static int toInt(boolean value) {
		return value ? 1 : 0;
	}
	
	public static Object newArray(int typeID, int length) {
		// Flag bits are ignored here, and an unknown code returns null instead of throwing.
		switch (typeCode(typeID)) {
			case BYTE_ARRAY:
				return new byte[length];
				
			case SHORT_ARRAY:
				return new short[length];
				
			case INT_ARRAY:
				return new int[length];
				
			case LONG_ARRAY:
				return new long[length];
				
			case FLOAT_ARRAY:
				return new float[length];
				
			case DOUBLE_ARRAY:
				return new double[length];
				
			default:
				return null;
		}
		
	}
	
	public static String join(float[] table, int from, int count, char symbol) {
		StringBuffer sb = new StringBuffer();
		// max is the last index written, and the separator goes only between values, e.g. from=1,
		// count=3 prints table[1], table[2] and table[3] with two separators.
		int max = from + count - 1;
		for (int i = from; i < max; ++i) {
			sb.append(table[i]);
			sb.append(symbol);
		}
		sb.append(table[max]);
		return sb.toString();
	}
	
	public static float[] parseFloats(String data, int count, char symbol) {
		int size = count;
		if (size == 0) {
			// A count of zero sizes the result as one more than the number that
			// StringUtils.countChar returns for the separator.
			size = StringUtils.countChar(data, symbol) + 1;
		}
		float[] ret = new float[size];
		int symbol_index = 0;
		int lastIndex = 0;
		for (int i = 0; i < ret.length; i++) {
			// lastIndex stays 0 because data is cut just past each separator, so each search
			// starts at the next value; the last value has no separator after it and takes the
			// rest of the string.
			symbol_index = data.indexOf(symbol);
			if (symbol_index == -1) {
				ret[i] = Float.parseFloat(data.substring(lastIndex, data.length()));
			} else {
				ret[i] = Float.parseFloat(data.substring(lastIndex, symbol_index));
				data = data.substring(symbol_index + 1);
			}
		}
		return ret;
	}
	
	public static boolean isFlagSet(int id) {
		return (id & FLAG_NESTED) != 0;
	}
	
	public static int elementSize(int type) {
		// A code that is still out of range after its flags are stripped throws
		// ArrayIndexOutOfBoundsException.
		return elementSizes[typeCode(type)];
	}
	
	public static boolean toBoolean(int value) {
		return value != 0;
	}
	
	static {
		elementSizes = new int[] { 1, 2, 4, 8, 4, 8 };
	}
}
