/*
 * Wraps a fixed entry array behind size and index access; the copy constructor reuses the same
 * array reference, so a copy and its source share entries.
 */
package com.app.engine.view.list;

import com.b.e.scene2.Style;

/**
 * What a list view (kinds 575 to 580) shows: its entries in order. An entry is a Sequence (one
 * text), or for the record views a Sequence[] holding one record's fields.
 */
public class ListModel extends Style
{
	private final Object[] entries;

	public ListModel(Object[] entries)
	{
		this.entries = entries;
	}

	public ListModel(ListModel src)
	{
		super(src);
		this.entries = src.entries;
	}

	public final int size()
	{
		return entries.length;
	}

	public final Object getEntry(int index)
	{
		// An index outside 0 to size()-1 throws ArrayIndexOutOfBoundsException.
		return entries[index];
	}

	@Override
	public Object copy()
	{
		return new ListModel(this);
	}
}
