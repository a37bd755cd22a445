/*
 * A contiguous run of characters from first to last inclusive, computed by arithmetic rather than
 * stored, so every lookup takes constant time.
 */
package com.b.e.locale;

public class CharRange extends CharSet {
    private final int count;
    private final char first;
    private final char last;

    public CharRange(char c, char c2) {
        this.first = c;
        this.last = c2;
        // The count is inclusive, so 'a' to 'c' gives 3.
        this.count = (c2 - c) + 1;
    }

    @Override // com.b.e.locale.CharSet
    public final char charAt(int i) {
        return (char) (this.first + i);
    }

    @Override // com.b.e.locale.CharSet
    public final int size() {
        return this.count;
    }

    @Override // com.b.e.locale.CharSet
    public final int indexOf(char c) {
        int i = c - this.first;
        // Characters before first give a negative offset and characters past last give an offset
        // of count or more, and both map to -1.
        if (i < 0 || i >= this.count) {
            return -1;
        }
        return i;
    }
}
