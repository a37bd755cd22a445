/*
 * Ties a path and bank type id to one bank entry. updateBank(attach) loads the entry and keeps its
 * index, loadFromBank copies the entry's data into value, and updateBank(detach) releases the
 * entry and resets both. A bankId of -1 turns every call into a no-op.
 */
package com.b.e.resource;

import com.app.core.memory.RefCounted;

/**
 *
 * A ResourceReference is a reference to some resource in a resource bank, which it can load
 * from the bank and release again.
 *
 */
public class ResourceReference {
    private Object value;

    private int bankId;

    private String path;

    
    /**
     * Stays -1 until an attaching updateBank stores an entry index, and is reset to -1 on detach.
     */
    private int handle = -1;

    public ResourceReference(int bankId, String path) {
        this.bankId = bankId;

        this.path = path;
    }

    public final Object getValue() {
        return value;
    }

    public void setValue(Object o) {
        value = o;
    }

    public boolean loadFromBank(ResourceBank resBank) {
        // If the entry data is still null, value stays null and this returns true, so a later call
        // reads the entry again.
        if (bankId != -1 && handle != -1 && value == null) {
            Object value = resBank.getEntryData(handle);

            boolean loadedSuccessfully = true;

            if (value instanceof RefCounted) {
                RefCounted counted = (RefCounted) value;
                counted.retain();
            }

            this.value = value;
            return loadedSuccessfully;
        } else {
            return false;
        }
    }

    public void updateBank(ResourceBank source, boolean attach) {
        if (bankId != -1) {
            if (attach) {
                if (value == null) {
                    // Each attach made while value is null loads again, and the bank retains the
                    // entry each time unless the entry has flag 4.
                    this.handle = source.loadResource(path, bankId, 1);
                }
            } else {
                // The release is skipped while value is null, so an entry that was attached but
                // never read keeps its reference.
                if (value != null) {
                    source.releaseEntry(handle, true);
                    value = null;
                    handle = -1;
                }
            }
        }        
    }

    public final boolean isLoaded() {
        return getValue() != null;
    }
}
