package com.b.e.props;

/**
 * Read view onto a property collection. Implementations can expose state
 * (such as the table a PropertyBag delegates to) while the reader interface
 * keeps callers limited to inspection rather than modification.
 */
public interface PropertyReader {
    /**
     * Returns null when the key is absent.
     */
    Object get(String key);
}
