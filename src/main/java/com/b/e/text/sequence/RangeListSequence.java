package com.b.e.text.sequence;

import com.b.e.tag.StringTable;

/**
 * A composite of RangeSequences, one for each start tag.
 */
public class RangeListSequence extends CompositeSequence
{
	/**
	 * Each tag becomes one RangeSequence running to the end of the table.
	 */
	public RangeListSequence(StringTable source, int[] tags)
	{
		super(RangeSequence.createAll(source, tags));
	}
}
