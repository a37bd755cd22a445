/*
 * Single query reporting whether an implementer is currently active.
 */
package com.b.e.social;

public interface Activatable {
	boolean isActive();
}
