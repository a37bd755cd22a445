/*
 * Declares two predicates that decide whether a PersistentState should be saved or loaded.
 */
package com.b.e.engine;

public abstract class StateHandler {
    public abstract boolean shouldSave(PersistentState state);

    public abstract boolean shouldLoad(PersistentState state);
}
