package com.gfx.engine.refs;

/**
 * An object shared by several holders: each holder retains it while it keeps a reference and
 * releases it when it lets go.
 */
public interface RefCountable {

	/**
	 * Adds a reference held by the given holder.
	 */
	void retain(Object holder);

	/**
	 * Drops a reference held by the given holder.
	 */
	void release(Object holder);
}
