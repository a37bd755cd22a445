package com.core.util;

/**
 * Indicates an object that may be activated.
 */
public interface Activatable
{
	/**
	 * The implementor should perform any activation tasks inside this method if necessary
	 */
	public void activate();
}
