package com.core.util;

import com.util.array.ObjectList;

/**
 * Sink that stores a single value or a list of values
 */
public class ValueSink extends Sink
{
	public ValueSink()
	{
	}

	/**
	 * @param list Target list, may be null
	 * @return 1 if <code>list</code> is null, otherwise 0
	 */
	protected static int defaultFlag(ObjectList list)
	{
		// With no list the sink stores a single value and reports 1; storing into a list reports
		// 0.
		return (list == null ? 1 : 0);
	}

	/**
	 * Stores <code>arg</code> if it passes the filter.
	 * 
	 * @param arg An object to offer this sink
	 * @return The code returned by {@link #store(Object)}, or 0 if rejected
	 * @see com.core.util.Sink#offer(java.lang.Object)
	 */
	@Override
	public final int offer(Object arg)
	{
		int result = 0;

		// A rejected value is not stored and 0 is returned, which equals the list-mode code.
		if (accepts(arg))
		{
			result = store(arg);
		}

		return result;
	}

	/**
	 * Initializes this Sink with a default code.
	 * @param target List to store values in, or null to store a single value
	 * @param filter Filter, may be null
	 */
	public void setup(ObjectList target, Filter filter)
	{
		setup(target, filter, defaultFlag(target));
	}

	/** Same as {@link #setup(ObjectList, Filter)} */
	public final void fill(ObjectList target, Filter filter)
	{
		setup(target, filter);
	}

	/** Same as {@link #setup(ObjectList, Filter)} */
	public final void assign(ObjectList target, Filter filter)
	{
		setup(target, filter);
	}

	/**
	 * Initializes this Sink.
	 * @param target List to store values in, or null to store a single value
	 * @param filter Filter, may be null
	 * @param code Value returned when storing
	 */
	public void setup(ObjectList target, Filter filter, int code)
	{
		// Clears any single stored value, so a reused sink starts empty in either mode.
		super.reset();
		list = target;
		this.filter = filter;
		contents = null;

		this.code = code;
	}

	/** @return True if this sink will store the object */
	public final boolean accepts(Object value)
	{
		return filter == null || filter.accepts(value);
	}

	public int store(Object contents)
	{
		if (list != null)
		{
			// In list mode the single-value field is left untouched and stays null after setup.
			list.add(contents);
		}
		else
		{
			this.contents = contents;
		}

		return this.code;
	}

	/** 
	 * Releases all references stored by this object, but does not release references passed into it.
	 */
	@Override
	public void release()
	{
		super.release();
		list = null;
		filter = null;
		contents = null;
	}

	/**
	 * @return The list if there is one, otherwise the stored value
	 */
	@Override
	public final Object getContents()
	{
		// In list mode the list itself is returned, not a copy, so callers see later additions.
		return list != null ? (Object) list : contents;
	}

	/**
	 * @return True if contents of this sink have size greater than 0
	 */
	public final boolean hasContents()
	{
		return list != null ? (list.size() > 0) : contents != null;
	}

	/** Filter used to test data before storing */
	private Filter filter;

	/** Value (unused if list != null) */
	private Object contents;

	/** List used to store contents */
	private ObjectList list;

	/** Value returned by offer */
	private int code;
}
