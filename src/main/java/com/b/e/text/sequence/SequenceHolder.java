package com.b.e.text.sequence;

import com.app.util.array.Holder;

/**
 * Holder that gives access to a Sequence and lets it be replaced.
 */
public interface SequenceHolder extends Holder
{
	public Sequence getSequence();
	public void setSequence(Sequence data);
}
