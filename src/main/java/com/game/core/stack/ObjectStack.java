/*
 * Gives ObjectList a stack vocabulary: push, pushName and add all append at the end, which is the
 * top, and getAt reads by position from the bottom, so index 0 is the oldest element still on the
 * stack.
 */
package com.game.core.stack;

import com.util.array.ObjectFactory;
import com.util.array.ObjectList;

/**
 * A last-in first-out stack over an {@link ObjectList}: the top is the last element, so
 * {@link ObjectList#peek()} and {@link ObjectList#pop()} work on it.
 */
public class ObjectStack extends ObjectList {

	public ObjectStack(int size, int inc, ObjectFactory factory) {
		super(size, inc, factory);
	}

	public final void push(Object element) {
		add(element);
	}

	/**
	 * Pushes a name, for stacks that trace what is being worked on; pop it when done.
	 */
	public final void pushName(String name) {
		add(name);
	}

	/**
	 * The element at index, counted from the bottom of the stack.
	 */
	public final Object getAt(int index) {
		return get(index);
	}
}
