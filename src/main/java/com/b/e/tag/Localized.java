/*
 * Anything that carries a locale string, read by the lookups and matchers in this package.
 */
package com.b.e.tag;

public interface Localized {
    String getLocale();
}
