package com.core.util;

/**
 * Defines a method to release resources used by the implementor.
 */
public interface Releasable
{
	/**
	 * Release any resources used by object.
	 */
	public void release();
}
