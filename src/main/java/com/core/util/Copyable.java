package com.core.util;

/**
 * Defines a type that may return a copy of itself.
 */
public interface Copyable
{
	/**
	 * @return A copy of this instance
	 */
	public Object copy();
}
