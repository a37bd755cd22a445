/*
 * Lets an object expose and replace the Sequence it holds.
 */
package com.b.e.text.sequence;

public interface SequenceHolder
{
	public Sequence getSequence();
	public void setSequence(Sequence data);
}
