package com.core.util;

/**
 * Parses strings into values of the same type as a sample value.
 */
public abstract class ValueParser
{
	/** 
	 * @param str String holding the value to parse
	 * @param value Sample value defining the result type
	 * @return <code>value</code> if it is a String, a number of the same type parsed from
	 * <code>str</code>, or null for any other type.
	 */
	public static Object parseValue(String str, Object value)
	{
		Object result;

		// A String sample returns the sample itself, and str is ignored.
		if (value instanceof String)
		{
			result = value;
		}
		else if (value instanceof Byte)
		{
			// Number parsing throws NumberFormatException for bad text; it is not caught here.
			result = new Byte(Byte.parseByte(str));
		}
		else if (value instanceof Short)
		{
			result = new Short(Short.parseShort(str));
		}
		else if (value instanceof Integer)
		{
			result = new Integer(Integer.parseInt(str));
		}
		else if (value instanceof Long)
		{
			result = new Long(Long.parseLong(str));
		}
		else if (value instanceof Float)
		{
			result = new Float(Float.parseFloat(str));
		}
		else if (value instanceof Double)
		{
			result = new Double(Double.parseDouble(str));
		}
		else
		{
			result = null; 
		}

		return result;
	}
}
