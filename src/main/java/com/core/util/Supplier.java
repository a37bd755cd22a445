package com.core.util;

/**
 * Basic factory object.
 */
public interface Supplier 
{
	/**
	 * @return A new instance 
	 */
	public Object get();
}
