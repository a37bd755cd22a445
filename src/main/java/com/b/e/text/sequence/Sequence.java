/*
 * Abstract base for indexed string sequences. Subclasses supply size and elementAt, and forEach
 * and appendTo build on them. toString is final and returns element 0. That element is what a
 * Sequence contributes when it is passed as an argument to StringUtils formatting.
 */
package com.b.e.text.sequence;

import com.b.e.tag.StringTable;
import com.b.e.text.StringSink;

/**
 * Represents a sequence of text strings, optionally backed by a StringTable.
 */
public abstract class Sequence
{
	public static final Sequence EMPTY = new TextSequence("");
	public static final Sequence SPACE = new TextSequence(" ");
	public static final Sequence NEWLINE = new TextSequence("\n");
	public static final Sequence DIGITS = new TextSequence("0123456789");

	protected final StringTable source;

	public Sequence(StringTable source)
	{
		this.source = source;
	}

	public abstract String elementAt(int index);

	public abstract int size();

	public void forEach(StringSink sink)
	{
		// size is read once, before the loop starts.
		int n = size();
		for (int i = 0; i < n; i++)
		{
			sink.accept(elementAt(i));
		}
	}

	public void appendTo(StringBuffer str, int index)
	{
		str.append(elementAt(index));
	}

	@Override
	public final String toString()
	{
		return elementAt(0);
	}

	public static int totalLength(Sequence[] sequences)
	{
		int total = 0;
		for (int i = 0; i < sequences.length; i++)
		{
			total += sequences[i].size();
		}
		return total;
	}
}
