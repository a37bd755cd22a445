/*
 * A filter that accepts Localized objects whose locale matches a stored string and mode through
 * StringUtils.matches. Until configure runs, it compares against a null locale and mode 0.
 */
package com.b.e.tag;

import com.b.e.text.StringUtils;
import com.core.util.Filter;

public class LocaleMatcher extends Filter {
    private String locale = null;
    private int tag;

    public void configure(int i, String str) {
        this.tag = i;
        this.locale = str;
    }

    @Override // com.core.util.Filter
    public final boolean accepts(Object obj) {
        if (obj instanceof Localized) {
            return StringUtils.matches(((Localized) obj).getLocale(), this.locale, this.tag);
        }
        return false;
    }
}
