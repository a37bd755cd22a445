package com.b.e.resource;

import com.b.e.engine.GameEngine;
import com.app.entity.EntityLayer;

/**
 * A very elementary loader that uses a hashtable to keep track of entries.
 *
 */
public abstract class HashtableResourceLoader extends EntityLayer implements ResourceLoader {
    private java.util.Hashtable entriesByKey;

    public HashtableResourceLoader(GameEngine eng) {
        super(eng);
    }

    protected ResourceEntry findEntry(Object key) {
        // The table is created lazily, so there is nothing to find before any putEntry.
        if (entriesByKey == null) {
            return null;
        }
        synchronized (entriesByKey) {
            return (ResourceEntry) entriesByKey.get(key);
        }
    }

    protected void putEntry(ResourceEntry entry, Object key) {
        // The lazy creation is not synchronized, so two first calls at once can create two tables.
        if (entriesByKey == null) {
            entriesByKey = new java.util.Hashtable(16);
        }

        synchronized (entriesByKey) {
            entriesByKey.put(key, entry);
        }
    }
}
