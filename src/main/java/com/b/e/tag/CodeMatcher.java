/*
 * A filter that accepts objects whose Keyed key equals a fixed code. An object that is not Keyed
 * makes the cast throw ClassCastException.
 */
package com.b.e.tag;

import com.core.util.Filter;

public class CodeMatcher extends Filter {
    // Tag code of "####".
    private int code = 589505315;

    @Override // com.core.util.Filter
    public final boolean accepts(Object obj) {
        return ((Keyed) obj).getKey2() == this.code;
    }
}
