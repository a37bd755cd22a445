/*
 * Abstract two-way name and id table that Entry searches.
 */
package com.app.core.pairs;

public abstract class NameTable {
	public abstract String nameOf(int id);
	public abstract int idOf(String name);
}
