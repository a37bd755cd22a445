/*
 * Appends each posted code to a growable int list, keeping post order.
 */
package com.b.e.engine;

import com.util.array.IntList;

/**
 * Game event codes posted by scenes, kept in the order they were posted.
 */
public class EventQueue {
    private final IntList events = new IntList(4, 8);

    public void post(int event) {
        this.events.add(event);
    }
}
