/*
 * Fills the base's first string with each suffix's first element at its %N marker, using
 * Sequence.toString. Every index gives the same result.
 */
package com.b.e.text.sequence;

import com.b.e.text.StringUtils;

public class FormatSequence extends CompositeSequence
{
	private final Sequence[] suffixes;

	public FormatSequence(Sequence base, Sequence suffix)
	{
		this(base, new Sequence[] {suffix});
	}

	public FormatSequence(Sequence base, Sequence[] suffixes)
	{
		super(base);
		this.suffixes = suffixes;
	}

	@Override
	public String elementAt(int index)
	{
		return StringUtils.formatArray(super.elementAt(0), suffixes);
	}
}
