/*
 * The shared base of ResourceTable, which keeps its bindings here, and TableEntry, which keeps its
 * localized entries here; items keep insertion order.
 */
package com.b.e.aa.table;

import com.util.array.ObjectList;

/**
 * An ordered list of table entries.
 */
public class EntryList
{
	private final ObjectList entries=new ObjectList(4, 8);

	public final int getEntryCount()
	{	return entries.size(); }

	public final Object getEntry(int i)
	{	return entries.get(i); }

	public void addEntry(Object entry)
	{	entries.add(entry); }
}
