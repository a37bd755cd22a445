package com.core.util;

import com.app.bits.FlagSet;

/**
 * Abstract superclass for all sinks.
 */
public abstract class Sink extends FlagSet
{
	/**
	 * Subclasses decide what offer returns; ValueSink returns its store code.
	 */
	protected Sink()
	{
	}

	/** 
	 * Offers this sink <code>obj</code>.
	 */
	public abstract int offer(Object obj);

	/**
	 * Does nothing by default.
	 */
	public void reset()
	{
	}

	/** 
	 * Releases any resources held by this sink.
	 */
	public void release()
	{
	}

	/**
	 * @return The contents of this sink, null by default
	 */
	public Object getContents()
	{
		return null;
	}
}
