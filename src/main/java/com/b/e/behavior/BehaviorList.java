/*
 * A composite Behavior backed by an ordered list: canTransition asks the members in insertion
 * order and stops at the first refusal, and onTransition notifies all of them in that same order.
 */
package com.b.e.behavior;

import com.util.array.ObjectList;

/**
 * Several behaviors attached to one component; a transition is allowed only when every one of them
 * allows it, and every one of them is told of it.
 */
public class BehaviorList implements Behavior {

    private final ObjectList behaviors;

    public BehaviorList(int capacity, int increment) {
        behaviors = new ObjectList(capacity, increment);
    }

    public final void add(Behavior behavior) {
        // Duplicates are not checked; a behavior added twice is asked and told twice.
        behaviors.add(behavior);
    }

    public final boolean remove(Behavior behavior) {
        return behaviors.removeValue(behavior);
    }

    public final boolean contains(Behavior behavior) {
        return behaviors.contains(behavior);
    }

    public final Behavior get(int index) {
        return (Behavior) behaviors.get(index);
    }

    public final int size() {
        return behaviors.size();
    }

    @Override
    public boolean canTransition(Component component, int oldState, int newState) {
        // An empty list allows every transition, and behaviors after a refusing one are not asked.
        for (int i = 0; i < size(); i++) {
            if (!get(i).canTransition(component, oldState, newState))
                return false;
        }
        return true;
    }

    @Override
    public void onTransition(Component component, int oldState, int newState) {
        // size() is read on each pass, so a behavior added during notification is notified in the
        // same call.
        for (int i = 0; i < size(); i++)
            get(i).onTransition(component, oldState, newState);
    }
}
