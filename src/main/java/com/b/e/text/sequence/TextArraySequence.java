package com.b.e.text.sequence;

/**
 * Represents a composite sequence that is meant to be edited after it is generated and before it is used(!)
 */
public class TextArraySequence extends CompositeSequence
{
	/**
	 * All parts start as null text and should be set with setText before use.
	 */
	public TextArraySequence(int count)
	{
		this(new String[count]);
	}

	/**
	 * Each text of the array becomes one TextSequence part.
	 */
	public TextArraySequence(String[] texts)
	{
		super(TextSequence.fromStrings(texts));
	}

	/**
	 * Replaces the part, which keeps size() valid because each part has size 1.
	 */
	public void setText(int index, String text)
	{
		setPart(index, new TextSequence(text));
	}
}
