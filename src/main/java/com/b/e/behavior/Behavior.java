package com.b.e.behavior;

/**
 * Watches the state changes of the components it is attached to.
 */
public interface Behavior {

    // Returns whether the component may move from oldState to newState.
    boolean canTransition(Component component, int oldState, int newState);

    // Called after the component has moved from oldState to newState.
    void onTransition(Component component, int oldState, int newState);
}
