package com.b.e.n.text;

import com.b.e.text.sequence.SequenceHolder;

public interface FontStateListener  extends SequenceHolder {

    /**
     * Turns the listener on or off.
     */
    public void setEnabled2(boolean enabled);
    public void setGlyphInstance(TextBase instance);

    /**
     * Shows the entry at the given index of the sequence.
     */
    public void setFrameIndex(int index);
    public int getFrameIndex();
}
