package com.core.util;

/**
 * A class that may be disposed to free resources.
 */
public interface Disposable
{
	/**
	 * Frees any resources that are occupied by this object.
	 */
	public void dispose();
}
