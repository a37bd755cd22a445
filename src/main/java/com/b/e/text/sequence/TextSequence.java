/*
 * Wraps one fixed string as a single-element sequence with no string table. fromStrings wraps each
 * entry of an array, null entries included.
 */
package com.b.e.text.sequence;

public class TextSequence extends Sequence
{
	private final String text;

	public TextSequence(String text)
	{
		super(null);
		this.text = text;
	}

	public static TextSequence[] fromStrings(String[] strings)
	{
		TextSequence[] sequences = new TextSequence[strings.length];
		for (int i = 0; i < strings.length; i++)
		{
			sequences[i] = new TextSequence(strings[i]);
		}
		return sequences;
	}

	@Override
	public int size()
	{
		return 1;
	}

	@Override
	public String elementAt(int index)
	{
		// Every index returns the same text.
		return text;
	}
}
