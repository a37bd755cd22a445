/*
 * Keeps its bindings (TableEntry objects) as its own list, plus a hashtable from key to
 * LocalizedEntry. Subclasses create entries and store loaded descriptor data. register indexes an
 * entry and appends it to its binding, and resolve checks that index before calling the fallback
 * hook. process hands the bank to each binding in list order.
 */
package com.b.e.aa.table;

import com.b.e.resource.ResourceBank;

import java.util.Hashtable;

/**
 * Holds table entries (the bindings) and finds their localized entries by key.
 */
public abstract class ResourceTable extends EntryList
{
	/**
	 * A Hashtable rejects null keys, so register with an entry whose key is null, or lookup(null),
	 * throws NullPointerException.
	 */
	private final Hashtable byKey=new Hashtable();

	/**
	 * Creates an entry of the given binding; register adds it.
	 */
	protected abstract LocalizedEntry createEntry(TableEntry binding, String name, String[] locales);

	/**
	 * Stores the loaded data of a descriptor, usually as new bindings and entries.
	 */
	protected abstract void storeValue(Descriptor descriptor, Object data);

	/**
	 * Converts the loaded data of a descriptor before storeValue; unchanged by default.
	 */
	protected Object transform(Descriptor descriptor, Object result)
	{	return result; }

	/**
	 * Makes the entry findable by its key and adds it to its binding; a later entry with the same
	 * key replaces the earlier one in the lookup.
	 */
	protected final void register(LocalizedEntry entry)
	{
		byKey.put(entry.getKey(), entry);
		// The entry is added to its binding even when its key replaced an earlier entry, so a
		// binding can hold both.
		entry.getTable().addEntry(entry);
	}

	public final LocalizedEntry lookup(String key)
	{	return (LocalizedEntry)byKey.get(key); }

	/**
	 * The registered entry for the key, or else what fallback makes of it.
	 */
	public final LocalizedEntry resolve(String key)
	{
		LocalizedEntry entry=lookup(key);

		return entry!=null?entry:fallback(key);
	}

	/**
	 * Called for a key with no entry; none by default.
	 */
	protected LocalizedEntry fallback(String key)
	{	return null; }

	/**
	 * Attaches every binding to the bank.
	 */
	public void process(ResourceBank bank)
	{
		int n=getEntryCount();

		for(int i=0; i<n; i++)
			((TableEntry)getEntry(i)).attachToBank(bank);
	}
}
