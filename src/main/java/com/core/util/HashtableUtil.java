package com.core.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Collection of utility methods for simplifying the use of Hashtable
 */
public abstract class HashtableUtil
{
	/** 
	 * @param source A table
	 * @return A new table with all the entries of <code>source</code>.  Elements are shared
	 * with <code>source</code> but are not copied.
	 */
	public static Hashtable copyOf(Hashtable source)
	{
		if (source == null)
		{
			return null;
		}
		else
		{
			// Keys and values are shared, not copied, so changes to a value object show in both
			// tables.
			Hashtable copy = new Hashtable(source.size());

			Enumeration keys = source.keys();
			while (keys.hasMoreElements())
			{
				Object key = keys.nextElement();
				Object entry = source.get(key);
				copy.put(key, entry);
			}

			return copy;
		}
	}
}
