/*
 * Holds one object for a Stack and returns the bound Sink's int answer for it; push, pop and count
 * are left to subclasses.
 */
package com.b.e.m;

import com.core.util.Sink;

public abstract class AbstractStack implements Stack
{
	private Object value;
	private Sink context;

	@Override
	public final int getValue()
	{
		return this.context.offer(value);
	}

	@Override
	public void setContext(Sink context) 
	{
		this.context = context;
	}

	@Override
	public void setValue(Object value)
	{
		this.storeValue(value);
	}

	@Override
	public void storeValue(Object value)
	{
		this.value = value;
	}
}
