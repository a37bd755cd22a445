package com.b.e.q.scene2;

import com.core.util.Copyable;

/**
 * Something that can be bound to a simulation.
 */
public abstract class Attachable implements Copyable {
	private Simulation owner;

	public boolean isBound() {
		// Bound exactly when an owning simulation is set.
		return owner != null;
	}
}
