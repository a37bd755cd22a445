/*
 * Single-element sequence whose string is looked up in the string table from start and the mode
 * held in end. createAll builds one per start value, as RangeListSequence requires.
 */
package com.b.e.text.sequence;

import com.b.e.tag.StringTable;

public class RangeSequence extends Sequence
{
	protected int start;
	protected int end;

	public RangeSequence(StringTable source, int start)
	{
		// The end (the lookup mode) defaults to the table's flags.
		this(source, start, source.getFlags());
	}

	public RangeSequence(StringTable source, int start, int end)
	{
		super(source);
		this.start = start;
		this.end = end;
	}

	public static RangeSequence[] createAll(StringTable source, int[] starts)
	{
		RangeSequence[] list = new RangeSequence[starts.length];
		for (int i = 0; i < starts.length; i++)
		{
			list[i] = new RangeSequence(source, starts[i]);
		}
		return list;
	}

	@Override
	public int size()
	{
		// Exactly one element, so elementAt ignores its index and repeats the same lookup.
		return 1;
	}

	@Override
	public String elementAt(int index)
	{
		return source.getNameFor(start, end);
	}

	public final int getStart()
    {
    	return start;
    }


}
