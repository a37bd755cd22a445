package com.core.util;

/**
 * A mutable holder for a single value that can be copied.
 */
public class Box implements Copyable
{
	/** Value held by box */
	public Object value;

	/**
	 * @see #Box(Box)
	 */
	public Box()
	{
	}

	/**
	 * @param source Another Box
	 */
	public Box(Box source)
	{
		// The copy is shallow; both boxes share the same value object.
		value = source.value;
	}

	/** 
	 * @return A new Box with the same value as <code>this</code>
	 */
	@Override
	public Object copy()
	{
		return new Box(this);
	}
}
