/*
 * Maps input bits to output bits: 0x4 or hasColumns sets 2, 0x80 sets 0x40, 0x100 sets 0x20 and
 * 0x20 sets 0x80, while toOffsetFlags also sets 16. For example, 0x84 with false gives 0x42, or
 * 0x52 through toOffsetFlags.
 */
package com.b.e.n.d.render;

public abstract class RenderFlags {
    public static int fillFlags(int flags, boolean hasColumns) {
        return combineFlags(flags, hasColumns, 0);
    }

    public static int combineFlags(int flags, boolean hasColumns, int out) {
        if ((flags & 0x4) != 0 || (flags & 0x4) == 0 && hasColumns) {
            out |= 2;
        }
        if((flags & 0x80)!=0)
        {
            out |= 0x40;
        }
        if((flags & 0x100)!=0)
        {
            out |= 0x20;
        }
        if((flags & 0x20)!=0)
        {
            out |= 0x80;
        }
        return out;
    }
    public static int toOffsetFlags(int flags, boolean hasColumns) {
        return combineFlags(flags, hasColumns,16);
    }
}
