/*
 * Presents several sequences as one flat sequence. Indices run through the first part's elements,
 * then the next part's, and so on. The total is summed once, at construction.
 */
package com.b.e.text.sequence;

public class CompositeSequence extends Sequence
{
	private final Sequence[] parts;
	private final int total;

	private static final int[] SCRATCH = new int[1];

	public CompositeSequence(Sequence sequence)
	{
		this(new Sequence[] {sequence});
	}

	public CompositeSequence(Sequence[] sequences)
	{
		super(null);
		parts = sequences;
		total = Sequence.totalLength(sequences);
	}

	private Sequence locatePart(int pos, int[] offsetScratchVar)
	{
		// result is the part from which the string will be returned
		Sequence result = null;
		//concatenate every "part" together so we look like a flat Sequence
		for (int loc = 0, i = 0; i < parts.length; i++)
		{
			Sequence part = parts[i];
			int count = part.size();

			// With part sizes 2 and 3, index 3 falls in the second part, which starts at loc 2, at
			// offset 1.
			if (pos >= loc && pos < loc + count)
			{
				result = part;
				offsetScratchVar[0] = pos - loc;
				break;
			}

			loc += count;
		}
		return result;
	}

	@Override
	public int size()
	{
		return total;
	}

	@Override
	public String elementAt(int index)
	{
		// One static array, shared by every instance, carries the offset back from locatePart.
		int[] at = SCRATCH;
		Sequence part = locatePart(index, at);
		// An index outside every part matches none and gives null.
		if (part == null)
			return null;
		return part.elementAt(at[0]);
	}

	public void setPart(int index, Sequence part)
	{
		parts[index] = part;
	}
}
