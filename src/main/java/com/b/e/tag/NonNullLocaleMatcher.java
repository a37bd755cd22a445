/*
 * A filter that accepts only Localized objects whose locale is not null.
 */
package com.b.e.tag;

import com.core.util.Filter;

public class NonNullLocaleMatcher extends Filter {
    @Override // com.core.util.Filter
    public boolean accepts(Object obj) {
        return (obj instanceof Localized) && ((Localized) obj).getLocale() != null;
    }
}
