/*
 * Linear searches over a list or an array for the first Localized element whose locale matches a
 * string under a mode value, using StringUtils.matches. The findLocale overloads turn that index
 * into the element, or null when there is no match.
 */
package com.b.e.tag;

import com.util.array.ObjectList;
import com.b.e.text.StringUtils;

public abstract class LocaleLookup {
    public static int indexOfLocale(ObjectList objectList, String str, int i) {
        int count = objectList.size();
        for (int i2 = 0; i2 < count; i2++) {
            Object element = objectList.get(i2);
            // Elements that are not Localized are skipped rather than cast, so a list may mix
            // types.
            if ((element instanceof Localized) && StringUtils.matches(((Localized) element).getLocale(), str, i)) {
                return i2;
            }
        }
        return -1;
    }

    public static int indexOfLocale(Localized[] localizedArr, String str, int i) {
        for (int i2 = 0; i2 < localizedArr.length; i2++) {
            // Null slots are skipped. The negated condition reads as: not null and matching.
            if (!(localizedArr[i2] == null || !StringUtils.matches(localizedArr[i2].getLocale(), str, i))) {
                return i2;
            }
        }
        return -1;
    }

    public static Localized findLocale(ObjectList objectList, String str, int i) {
        int indexOfLocale = indexOfLocale(objectList, str, i);
        if (indexOfLocale == -1) {
            return null;
        }
        // The element at this index already passed the instanceof check, so the cast holds.
        return (Localized) objectList.get(indexOfLocale);
    }

    public static Localized findLocale(Localized[] localizedArr, String str, int i) {
        int indexOfLocale = indexOfLocale(localizedArr, str, i);
        if (indexOfLocale == -1) {
            return null;
        }
        return localizedArr[indexOfLocale];
    }
}
