package com.core.util;

/**
 * The default Filter class accepts all objects.
 */
public class Filter
{
	/**
	 * @param value Some value;
	 * @return True if <code>value</code> should pass filter
	 */
	public boolean accepts(Object value)
	{
		// Subclasses override to reject values; the base accepts everything, including null.
		return true;
	}
}
