/*
 * Contract for storing a value, binding a Sink and reporting its answer.
 */
package com.b.e.m;

import com.core.util.Sink;

public interface Accessor
{
	public abstract int getValue();	
	public void setContext(Sink context);
	public void setValue(Object value);
	public void storeValue(Object value);
}
