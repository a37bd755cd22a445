package com.b.e.resource;

public interface EntryListener {
    /**
      *
      * @param entry The entry the event belongs to.
      * @param event The event type: 0 when loaded, 1 when data is set, 2 when a save was validated.
      * @param data The event data. Certain events may pass null.
      */
    void onEvent(ResourceEntry entry, int event, Object data);
}
