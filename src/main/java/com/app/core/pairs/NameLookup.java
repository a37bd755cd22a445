/*
 * Maps names to ids and ids back to names, both ways.
 */
package com.app.core.pairs;

public interface NameLookup {
	int idOf(String name);
	String nameOf(int id);
}
