package com.b.e.resource;

import com.b.e.engine.GameEngine;
import com.b.e.scene.Scene;
import com.b.e.view.SceneContainer;

import java.io.IOException;

/**
 * This abstract loader keeps entries in a queue, which are processed one by one through
 * {@link #loadQueued(ResourceEntry)} whenever the bank calls {@link #clear()}.
 *
 */
public abstract class AbstractQueuedLoader extends Scene implements ResourceLoader {
    private int nextKey;

    private java.util.Hashtable queuedEntries;

    public AbstractQueuedLoader(GameEngine eng, SceneContainer container) {
        super(eng, container);
    }

    /**
     * Processes one entry taken from the queue.
     */
    protected void loadQueued(ResourceEntry entry) throws IOException {}

    /**
     * Enqueues an entry to this context with some associated key.
     * @param entry
     * @param key
     */
    protected void enqueue(ResourceEntry entry, Object key) {
        // Creation is not synchronized, so concurrent first calls can lose an entry.
        if (queuedEntries == null) {
            queuedEntries = new java.util.Hashtable(16);
        }

        synchronized (queuedEntries) {
            queuedEntries.put(key, entry);
        }
    }

    protected void enqueueNew(ResourceEntry entry) {
        // Keys come from a counter, so an entry enqueued twice gets two queue slots.
        enqueue(entry, new Integer(nextKey++));
    }

    @Override
    public void clear() {
        if (queuedEntries == null) return;

        boolean lastIndex = false;

        while(!lastIndex) {
            Object prevKey = null;
            ResourceEntry prevEntry = null;

            synchronized (queuedEntries) {
                if (!queuedEntries.isEmpty()) {
                    // Hashtable key order is not guaranteed, so entries are not processed in the
                    // order they were queued.
                    prevKey = queuedEntries.keys().nextElement();
                    prevEntry = (ResourceEntry) queuedEntries.remove(prevKey);
                    lastIndex = queuedEntries.isEmpty();
                } else {
                    lastIndex = true;
                }
            }

            // loadQueued runs outside the lock so other threads can enqueue meanwhile; an I/O error
            // fails the entry and the queue keeps draining.
            if (prevKey != null) {
                try {
                    loadQueued(prevEntry);
                } catch (IOException e) {
                    prevEntry.handleEvent(0, null);
                }
            }
        }
    }

}
