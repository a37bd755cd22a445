/*
 * Copies another face's flags under mask 0x47f0, its text and name onto a target, then reloads it.
 */
package com.b.e.n.text;

public abstract class FontStyleCopier {
    protected static void copyStyle(FontFace target, FontFace other){
        // 18416 is 0x47f0, so clearing it before the masked set leaves the target's bits in that
        // mask equal to the other face's.
        target.clearFlag(18416);
        target.setFlag(0x47f0 & other.getFlags());
        target.setText(other.text);
        target.setName(other.getName());
        target.copyFrom(target);
        target.reload();
    }
}
