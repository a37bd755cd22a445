/*
 * A binding that knows its owning ResourceTable and its key, and collects the LocalizedEntry
 * objects the table registers to it; attachToBank is an empty hook.
 */
package com.b.e.aa.table;

import com.b.e.resource.ResourceBank;

/**
 * A keyed group of localized entries inside a resource table; the entries are registered through
 * the table.
 */
public abstract class TableEntry extends EntryList
{
	private final ResourceTable table;
	private final String key;

	public TableEntry(ResourceTable table, String key)
	{
		this.table=table;
		this.key=key;
	}

	public final ResourceTable getTable()
	{	return table; }

	public final String getKey()
	{	return key; }

	/**
	 * Called by the table's process once the bank is ready; subclasses fetch their data here.
	 */
	public void attachToBank(ResourceBank bank)
	{
	}
}
