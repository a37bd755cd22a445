/*
 * Produces every combination of choice strings filled into one format string. The format is the
 * base sequence's first element, and choice set N supplies the argument for marker %N. size is the
 * product of the set lengths.
 */
package com.b.e.text.sequence;

import com.b.e.text.StringSink;
import com.b.e.text.StringUtils;

public class CombinationSequence extends CompositeSequence
{
	private final String[][] choices;
	/**
	 * Scratch for the strings picked for each set; elementAt reuses it on every call.
	 */
	private final String[] current;
	private int total;

	public CombinationSequence(Sequence base, String[][] choices)
	{
		super(base);

		this.choices = choices;
		int n = choices.length;
		current = new String[n];
		int t = 1;
		for (int i = 0; i < n; i++)
		{
			String[] choice = choices[i];
			// An empty choice set makes the total zero.
			t *= choice.length;
		}
		total = t;
	}

	public CombinationSequence(String base, String[] choices)
	{
			this(base, new String[][] {choices});
	}

	public CombinationSequence(String base, String[][] choices)
	{
		this(new TextSequence(base), choices);
	}

	@Override
	public int size()
	{
		return total;
	}

	public int indexOfChoice(int set, String text)
	{
		return StringUtils.indexOfString(choices[set], text);
	}

	@Override
	public String elementAt(int index)
	{
		int i = choices.length - 1;
		while (i >= 0)
		{
			String[] choice = choices[i];
			int len = choice.length;
			// Decodes the index as a mixed-radix number in which the last set varies fastest. With
			// set lengths 2 and 3, index 4 picks entry 1 (4 % 3) of set 1, then entry 1 (4 / 3) of
			// set 0.
			int pos = index % len;
			current[i] = choices[i][pos];
			index = index / len;
			i--;
		}
		return StringUtils.formatArray(super.elementAt(0), current);
	}

	public String choiceAt(int set, int index)
	{
		return choices[set][index];
	}

	@Override
	public void forEach(StringSink sink)
	{
		// Emits the format, then every choice, then the digits.
		sink.accept(super.elementAt(0));
		for (int i = 0; i < choices.length; i++)
		{
			for (int j = 0, len = choices[i].length; j < len; j++)
			{
				sink.accept(choices[i][j]);
			}
		}
		sink.accept("0123456789");
	}
}
