package com.core.util;

/**
 * Interface for targets which listen for integer values
 */
public interface IntTarget
{
	/** @param eventCode Defines the event being communicated */
	public void onValue(int eventCode);
}
