package com.core.util;

/**
 * Interface defining behavior for objects that may
 * be compared to one another.
 */
public interface Relational
{
	/**
	 * Compares this object to another; the result codes are those described in {@link ObjectComparisons}.
	 */
	int compareTo(Object object);
}
