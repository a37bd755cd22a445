package com.b.e.n.text;

import com.b.e.text.sequence.SequenceHolder;

public interface FontStateListener  extends SequenceHolder {

    /**
     * Turns the listener on or off.
     */
    public void setEnabled(boolean enabled);
    public void setTextInstance(TextBase instance);
}
