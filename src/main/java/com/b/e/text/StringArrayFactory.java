/*
 * Singleton ObjectFactory, reached through getInstance, whose newArray allocates a String array of
 * the requested size instead of a plain Object array.
 */
package com.b.e.text;

import com.util.array.ObjectFactory;

public class StringArrayFactory implements ObjectFactory
{
    private static final StringArrayFactory INSTANCE = new StringArrayFactory();
	public static final StringArrayFactory getInstance() { return INSTANCE; }
    @Override
    public Object[] newArray(int size) { return new String[size]; }
}
