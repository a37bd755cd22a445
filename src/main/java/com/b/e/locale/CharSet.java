/*
 * An abstract ordered character set that maps positions to characters and back, with a helper that
 * totals the sizes of several sets.
 */
package com.b.e.locale;

public abstract class CharSet {
    public abstract char charAt(int i);

    public abstract int indexOf(char c);

    public abstract int size();

    public static int sumSizes(CharSet[] charSetArr) {
        int i = 0;
        for (int i2 = 0; i2 < charSetArr.length; i2++) {
            i += charSetArr[i2].size();
        }
        return i;
    }
}
