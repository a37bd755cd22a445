/*
 * Joins several character sets into one indexed sequence, with positions running through the parts
 * in array order. Each part's local indices are shifted by the total size of the parts before it.
 */
package com.b.e.locale;

public class CompositeCharSet extends CharSet {
    private final CharSet[] parts;
    private final int totalSize;

    public CompositeCharSet(CharSet[] charSetArr) {
        this.parts = charSetArr;
        // The total is taken once here, so size() no longer matches the parts if they change size
        // later.
        this.totalSize = CharSet.sumSizes(charSetArr);
    }

    @Override // com.b.e.locale.CharSet
    public char charAt(int i) {
        int i2 = 0;
        for (int i3 = 0; i3 < this.parts.length; i3++) {
            CharSet charSet = this.parts[i3];
            int size = charSet.size();
            // i2 is the start offset of the current part. With parts of sizes 3 and 2, index 4
            // falls in the second part at local index 1.
            if (i >= i2 && i < i2 + size) {
                return charSet.charAt(i - i2);
            }
            i2 += size;
        }
        // An index outside every part returns char 0.
        return 0;
    }

    @Override // com.b.e.locale.CharSet
    public final int size() {
        return this.totalSize;
    }

    @Override // com.b.e.locale.CharSet
    public int indexOf(char c) {
        int i = 0;
        for (int i2 = 0; i2 < this.parts.length; i2++) {
            CharSet charSet = this.parts[i2];
            int indexOf = charSet.indexOf(c);
            if (indexOf != -1) {
                // The first part that contains c wins, so a duplicated character reports its
                // earliest position.
                return i + indexOf;
            }
            i += charSet.size();
        }
        return -1;
    }
}
