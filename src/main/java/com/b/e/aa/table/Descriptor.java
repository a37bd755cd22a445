/*
 * A plain mutable holder with public fields, filled by callers and passed to ResourceTable's
 * transform and storeValue.
 */
package com.b.e.aa.table;

/**
 * Describes one resource of a table: the file it is read from, the key its binding gets, flags and
 * a size.
 */
public class Descriptor
{
	/** Path of the resource file. */
	public String name;
	/** Key of the binding made for this resource. */
	public String value;
	public int flags;
	public int size;
}
