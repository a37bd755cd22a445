/*
 * Keeps one object and, on getValue, hands it to the bound Sink and returns the Sink's int answer;
 * setValue goes through storeValue, so overriding storeValue changes both.
 */
package com.b.e.m;

import com.core.util.Sink;

public abstract class AbstractHolder implements Holder
{
	private Object value;
	private Sink context;
	
	@Override public final int getValue()
	{
		// Needs setContext called first, since context starts out null.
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
