/*
 * Holds the one int index that BufferedIntWriter.transfer reads and overwrites.
 */
package com.b.e.buffer;

public interface IndexedSlot {
    int getIndex();

    void setIndex(int value);
}
