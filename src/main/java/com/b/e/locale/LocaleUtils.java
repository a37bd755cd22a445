/*
 * Handles locale codes shaped "ll" or "ll-RR": it validates them, splits them into language and
 * region, packs them into four-character int tags through TagUtils and back, and picks the best
 * match from a supported list. A language code is two lowercase letters and a region code is two
 * uppercase letters. Validation accepts '-' or '_' as the separator, while joinLocale joins with
 * '-'. Lists of locales travel as one space-separated string.
 */
package com.b.e.locale;

import com.b.e.tag.TagUtils;
import com.b.e.text.StringUtils;

public class LocaleUtils {
    public static String supportedLocales() {
        // The built-in list is returned in the same space-separated form that splitLocales reads.
        return joinLocales(new String[]{"en", "fr", "de", "es", "pt"});
    }

    public static boolean isValidLocale(String str) {
        int length = str.length();
        boolean z = false;
        // Only lengths 2 and 5 can pass: "en", "en-GB" and "en_GB" are valid, while "EN" and
        // "en-gb" are not.
        if (length == 2) {
            return isLanguageCode(str);
        }
        if (length == 5) {
            char charAt = str.charAt(2);
            if (charAt == '-' || charAt == '_') {
                boolean isLanguageCode = isLanguageCode(str.substring(0, 2));
                z = isLanguageCode;
                if (isLanguageCode) {
                    z = isRegionCode(str.substring(3, 5));
                }
            }
        }
        return z;
    }

    public static int localeHash(String str) {
        int length = str.length();
        if (length == 5) {
            // A five-character code packs as language plus region, so "fr-CA" and "fr_CA" both
            // become the tag of "frCA". A two-character code fills the region with "__".
            return TagUtils.packString(languageOf(str) + regionOf(str));
        } else if (length != 2) {
            // Tag code of "####".
            return 589505315;
        } else {
            return TagUtils.packString(languageOf(str) + "__");
        }
    }

    public static String[] splitLocales(String str) {
        return StringUtils.split(str, ' ', false);
    }

    public static String localeFromTag(int i) {
        // Reverses localeHash. "__" in the last two bytes means a language-only code; otherwise
        // the halves are joined with '-', so "en_GB" comes back as "en-GB".
        String tagToString = TagUtils.tagToString(i);
        String substring = tagToString.substring(0, 2);
        String substring2 = tagToString.substring(2, 4);
        if (substring2.equals("__")) {
            return substring;
        }
        return joinLocale(substring, substring2);
    }

    public static String languageOf(String str) {
        // Takes the first two characters. A string shorter than two characters makes substring
        // throw.
        return str.length() == 2 ? str : str.substring(0, 2);
    }

    public static final String localeFor(String str, String str2) {
        // Returns null unless str is a language code and a region can be pulled from str2. For
        // example, ("de", "AT") gives "de-AT".
        if (isLanguageCode(str)) {
            String extractRegion = extractRegion(str2);
            if (extractRegion != null) {
                return joinLocale(str, extractRegion);
            }
            return null;
        }
        return null;
    }

    public static String joinLocales(String[] strArr) {
        return StringUtils.joinWithChar(strArr, ' ');
    }

    public static final String stripLastSubtag(String str) {
        int length = str.length();
        // Steps one level up: "en-GB" becomes "en", a two-character code becomes the empty string,
        // and anything shorter gives null, which ends the loop in matchingPrefixes.
        if (length > 2) {
            return str.substring(0, 2);
        }
        if (length == 2) {
            return "";
        }
        return null;
    }

    public static final String firstSupported(String[] strArr, String str) {
        String[] matchingPrefixes = matchingPrefixes(strArr, str);
        // Returns the most specific match, because matchingPrefixes lists its hits from longest to
        // shortest.
        if (matchingPrefixes == null || matchingPrefixes.length == 0) {
            return null;
        }
        return matchingPrefixes[0];
    }

    public static final String findLocale(String[] strArr, String str) {
        return firstSupported(strArr, str);
    }

    public static String regionOf(String str) {
        // Only five-character codes have a region. Any other length gives null, which joinLocale
        // treats as no region.
        if (str.length() != 5) {
            return null;
        }
        return str.substring(3, 5);
    }

    public static final String bestLocale(String str, String str2) {
        String localeFor = localeFor(str, str2);
        // Falls back to "en" whenever no language-plus-region pair can be formed.
        return localeFor != null ? localeFor : "en";
    }

    public static final String[] matchingPrefixes(String[] strArr, String str) {
        // There are at most three candidates: the code itself, its first two characters, and the
        // empty string. A 3-slot buffer therefore suffices. With supported {"en","fr"} and input
        // "en-GB", the result is ["en"].
        String[] strArr2 = new String[3];
        int i = 0;
        for (String candidate = str; candidate != null; candidate = stripLastSubtag(candidate)) {
            if (StringUtils.indexOfString(strArr, candidate) != -1) {
                strArr2[i] = candidate;
                i++;
            }
        }
        // Returns null rather than an empty array when nothing matches; firstSupported checks for
        // both.
        if (i == 0) {
            return null;
        }
        if (i == 3) {
            return strArr2;
        }
        // Trims the buffer down to the number of hits.
        String[] strArr3 = new String[i];
        System.arraycopy(strArr2, 0, strArr3, 0, i);
        return strArr3;
    }

    public static final String joinLocale(String str, String str2) {
        // A null region leaves the language unchanged.
        return str2 == null ? str : str + '-' + str2;
    }

    public static final boolean isLanguageCode(String str) {
        return str.length() == 2 && Character.isLowerCase(str.charAt(0)) && Character.isLowerCase(str.charAt(1));
    }

    public static final boolean isRegionCode(String str) {
        return str.length() == 2 && Character.isUpperCase(str.charAt(0)) && Character.isUpperCase(str.charAt(1));
    }

    /**
     * Looks for two uppercase letters at the start, and failing that at the end. "GB" and "GBR"
     * give "GB", "en_GB" gives "GB", and "gb" or a single character gives null.
     */
    public static final String extractRegion(String str) {
        int length = str.length();
        if (length >= 2) {
            if (Character.isUpperCase(str.charAt(0)) && Character.isUpperCase(str.charAt(1))) {
                return length != 2 ? str.substring(0, 2) : str;
            }
            int i = length - 2;
            if (Character.isUpperCase(str.charAt(i)) && Character.isUpperCase(str.charAt(length - 1))) {
                return str.substring(i);
            }
            return null;
        }
        return null;
    }
}
