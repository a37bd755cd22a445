/*
 * Adds lookups of a second value within an id's context.
 */
package com.app.core.pairs;

public interface NameResolver extends NameLookup {
	String nameIn(int id, int arg);
	int idIn(int contextid, String name);
}
