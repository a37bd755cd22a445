package com.b.e.props;

/**
 * Write capable property container. Allows callers to mutate the underlying
 * store.
 */
public interface PropertyWriter extends PropertyReader {
    /**
     * Stores or replaces the value under key.
     */
    void put(String key, Object value);
}
