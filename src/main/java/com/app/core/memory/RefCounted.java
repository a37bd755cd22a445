package com.app.core.memory;

/**
 * An object that counts the references held to it.
 */
public interface RefCounted {

	/**
	 * Adds a reference; returns the new count.
	 */
	int retain();

	/**
	 * Drops a reference; returns the new count.
	 */
	int releaseRef();
}
