/*
 * A character set backed by a plain array, where position i is array element i and the size is the
 * array length.
 */
package com.b.e.locale;

import com.util.array.PrimitiveArrays;

public class CharArraySet extends CharSet {
    private final char[] chars;

    public CharArraySet(char[] cArr) {
        // Keeps the caller's array reference, so later writes to that array show through in this
        // set.
        this.chars = cArr;
    }

    @Override // com.b.e.locale.CharSet
    public final char charAt(int i) {
        return this.chars[i];
    }

    @Override // com.b.e.locale.CharSet
    public int size() {
        return this.chars.length;
    }

    @Override // com.b.e.locale.CharSet
    public final int indexOf(char c) {
        return PrimitiveArrays.indexOfChar(this.chars, c);
    }
}
