package com.core.util;

/**
 * Utilities related to cloning of data
 */
public abstract class CloneUtil
{
	/** 
	 * @param source An object to copy
	 * @return The copy, or null if <code>source</code> is null
	 */
	public static Object cloneOf(Copyable source)
	{
		if (source == null)
		{
			return null;
		}
		else
		{
			return source.copy();
		}
	}

	/**
	 * Similar to System.arraycopy, but stores a copy of each {@link Copyable}. Null
	 * entries are copied as null.
	 * @param source Source array
	 * @param sourceOffset Source array start index
	 * @param dest Dest array
	 * @param destOffset Dest array start index
	 * @param length Number of elements to copy
	 */
	public static Copyable[] copyCopyables(Copyable[] source, int sourceOffset, Copyable[] dest, int destOffset, int length)
	{
		// The caller must keep both ranges inside their arrays; indexes are not checked.
		int end = sourceOffset + length;
		for (int a = sourceOffset, b = destOffset; a < end; a++, b++)
		{
			Copyable value = (Copyable) source[a];

			if (value != null)
			{
				dest[b] = (Copyable) value.copy();
			}
			else
			{
				dest[b] = (Copyable) null;
			}
		}

		return dest;
	}

	/**
	 * @param source Source array
	 * @param dest Dest array
	 * @return <code>dest</code>
	 * @see #copyCopyables(Copyable[], int, Copyable[], int, int)
	 */
	public static Copyable[] copyCopyables(Copyable[] source, Copyable[] dest)
	{
		return CloneUtil.copyCopyables(source, 0, dest, 0, source.length);
	}

	/**
	 * Copies each {@link Copyable} using its <code>copy</code> method.  All other entries,
	 * including null, are assigned null.
	 * @param source Source array
	 * @param sourceOffset Source array start index
	 * @param dest Destination array
	 * @param destOffset Destination array start index
	 * @param length Number of values to copy
	 */
	public static Object[] copyObjects(Object[] source, int sourceOffset, Object[] dest, int destOffset, int length)
	{
		int end = sourceOffset + length;
		for (int a = sourceOffset, b = destOffset; a < end; a++, b++)
		{
			Object value = source[a];
			
			if (value instanceof Copyable)
			{
				dest[b] = ((Copyable) value).copy();
			}
			else
			{
				// Non-copyable values are replaced with null, not shared, so dest never holds a
				// reference taken from source.
				dest[b] = (Copyable) null;
			}
		}

		return dest;
	}
}
