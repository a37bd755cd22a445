/*
 * A named way to buy a product, with a fixed priority that Holdings compares against its balance
 * and an optional backend sequence.
 */
package com.b.e.purchase;

import com.b.e.text.sequence.Sequence;

public class Route {
	private final int priority;
	private Sequence backend;
	private String name;

	/**
	 * The default route is named NATIVE and has priority 0.
	 */
	public Route() {
		this("NATIVE", 0);
	}

	public void setBackend(Sequence backend) {
		this.backend = backend;
	}

	public Route(String name, int priority) {
		this.name = name;
		this.priority = priority;
	}

	public final Sequence getBackend() {
		return backend;
	}

	public final String getName() {
		return name;
	}

	public final int getPriority() {
		return priority;
	}

	public final boolean isNative() {
		return name.equals("NATIVE");
	}
}
