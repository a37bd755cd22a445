/*
 * Block reads and writes of int ranges on a numbered channel.
 */
package com.b.e.buffer;

public interface IntArrayAccess {
    void readInto(int channel, int[] values, int offset, int length);

    void writeFrom(int channel, int[] values, int offset, int length);
}
