/*
 * The keys come from TagUtils.fillKeys or from the caller, and each key becomes one range string
 * from the table. The prefix's first string acts as the format.
 */
package com.b.e.text.sequence;

import com.b.e.tag.StringTable;
import com.b.e.tag.TagUtils;
import com.b.e.text.StringSink;
import com.b.e.text.StringUtils;

// each element is the prefix format filled with the range string at that index
public class PrefixedSequence extends RangeListSequence
{
	private final Sequence prefix;

	public PrefixedSequence(StringTable platform, Sequence prefix, int index, int count)
	{
		this(platform, prefix, TagUtils.fillKeys(index, 0, new int[count]));
	}

	public PrefixedSequence(StringTable platform, Sequence prefix, int[] keys)
	{
		super(platform, keys);
		this.prefix = prefix;
	}

	@Override
	public String elementAt(int index)
	{
		return StringUtils.format(prefix.elementAt(0), super.elementAt(index));
	}

	@Override
	public void forEach(StringSink sink)
	{
		// Emits the bare prefix and each unformatted range string, not the formatted elements.
		sink.accept(prefix.elementAt(0));
		for (int i = 0, count = size(); i < count; i++)
		{
			sink.accept(super.elementAt(i));
		}
	}
}
