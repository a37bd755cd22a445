/*
 * The bank picks a loader with supportsType, runs entry load and save through it, and calls clear
 * to drain pending work.
 */
package com.b.e.resource;

import java.io.IOException;

public interface ResourceLoader {
    public void load(ResourceEntry entry) throws IOException;

    public void save(ResourceEntry entry, Object data) throws IOException;

    public String getDefaultName(int id);

    public boolean supportsType(int kind);

    public void clear();
}
