/*
 * Packs four 8-bit characters into one int tag, highest byte first, and unpacks them again. It
 * also provides linear key searches over Keyed lists and arrays. Numbered codes keep a tag's first
 * two characters and add a two-digit decimal suffix, and lookupString walks these from 00 upward
 * against a StringTable until an entry is missing.
 */
package com.b.e.tag;

import com.util.array.ObjectList;

public abstract class TagUtils {
    public static int indexOfKey(ObjectList objectList, int i) {
        int count = objectList.size();
        for (int i2 = 0; i2 < count; i2++) {
            Keyed keyed = (Keyed) objectList.get(i2);
            if (keyed != null && keyed.getKey2() == i) {
                return i2;
            }
        }
        return -1;
    }

    public static char byteAt(int i, int i2) {
        // Position 0 is the highest byte, so for the tag of "enGB", position 1 gives 'n'.
        return (char) ((i >> ((3 - i2) * 8)) & 255);
    }

    public static int indexOfKeyFrom(Keyed[] keyedArr, int i, int i2) {
        // Starts at i2, so calling again from the last hit plus one walks through duplicate keys.
        while (i2 < keyedArr.length) {
            if (keyedArr[i2] != null && keyedArr[i2].getKey2() == i) {
                return i2;
            }
            i2++;
        }
        return -1;
    }

    public static Keyed findKey(ObjectList objectList, int i) {
        int indexOfKey = indexOfKey(objectList, i);
        if (indexOfKey == -1) {
            return null;
        }
        return (Keyed) objectList.get(indexOfKey);
    }

    public static int packString(String str) {
        // Shorter strings are left-padded with spaces, so "en" packs as "  en". Characters past
        // the fourth are ignored.
        while (str.length() < 4) {
            str = " " + str;
        }
        return (str.charAt(0) << 24) | (str.charAt(1) << 16) | (str.charAt(2) << 8) | str.charAt(3);
    }

    public static Keyed findByKey(Keyed[] keyedArr, int i) {
        int indexOfKeyFrom = indexOfKeyFrom(keyedArr, i, 0);
        if (indexOfKeyFrom == -1) {
            return null;
        }
        return keyedArr[indexOfKeyFrom];
    }

    public static String tagToString(int i) {
        // The inverse of packString for 8-bit characters; any padding spaces remain in the result.
        return String.valueOf((char) ((i >>> 24) & 255)) + ((char) ((i >>> 16) & 255)) + ((char) ((i >>> 8) & 255)) + ((char) (i & 255));
    }

    /**
     * Looks up codes 00, 01 and so on, built from i's first two characters. It returns the last
     * string found before the first null or "#ERR#" result, and returns "#ERR#" when code 00
     * itself fails.
     */
    public static String lookupString(StringTable stringTable, int i, int i2) {
        int i3 = 0;
        String str = null;
        while (true) {
            if (i3 < 0) {
                break;
            }
            String lookup = stringTable.lookup(codeAt(i, i3), i2);
            if (lookup == null || "#ERR#".equals(lookup)) {
                break;
            }
            i3++;
            str = lookup;
        }
        return str == null ? "#ERR#" : str;
    }

    public static int pack(char c, char c2, char c3, char c4) {
        // The char literal '\b' has the value 8, so c3 is shifted by 8 bits, the same as in
        // packString.
        return (c << 24) | (c2 << 16) | (c3 << '\b') | c4;
    }

    public static int packDigits(char c, char c2, int i) {
        // Yields two decimal digits for i in 0..99, so ('e','n',7) packs "en07". An i of 100 or
        // more produces a non-digit tens character.
        return pack(c, c2, (char) ((i / 10) + 48), (char) ((i % 10) + 48));
    }

    public static int upper16(int i) {
        return i >>> 16;
    }

    public static int codeAt(int i, int i2) {
        // Keeps i's first two characters and replaces the last two with the two digits of i2.
        return packDigits(byteAt(i, 0), byteAt(i, 1), i2);
    }

    public static int[] fillKeys(int i, int i2, int[] iArr) {
        for (int i3 = 0; i3 < iArr.length; i3++) {
            // Fills the whole array with consecutive codes starting at i2; a length of 3 from 4
            // gives suffixes 04, 05 and 06. The same array is returned.
            iArr[i3] = codeAt(i, i2 + i3);
        }
        return iArr;
    }

    public static int combine(int i, int i2) {
        // Expects i2 to fit in 16 bits so that upper16 and lower16 split the result back;
        // combine(3, 5) gives 196613.
        return (i << 16) | i2;
    }

    public static int lower16(int i) {
        return i & 65535;
    }
}
