/*
 * Ties a name and an optional locale list to the TableEntry it belongs to, and caches a lookup key
 * that subclasses may build by overriding computeName; ResourceTable.register reads that key to
 * index the entry.
 */
package com.b.e.aa.table;

import com.b.e.text.StringUtils;

/**
 * An entry of a table entry: a base name with optional locale parts; its key is computed once from
 * both.
 */
public abstract class LocalizedEntry
{
	private final TableEntry table;
	private final String name;
	private final String[] locales;
	private String key;
	private int index;

	public LocalizedEntry(TableEntry table, String name, String[] locales)
	{
		this.table=table;
		this.name=name;
		this.locales=locales;
	}

	public final TableEntry getTable()
	{	return table; }

	public final String getName2()
	{	return name; }

	/**
	 * May be null.
	 */
	public final String[] getLocales()
	{	return locales; }

	/**
	 * False when locales is null; otherwise a match found by StringUtils.indexOfString.
	 */
	public final boolean hasLocale(String locale)
	{	return locales!=null&&StringUtils.indexOfString(locales, locale)!=-1; }

	public final void setIndex(int index)
	{	this.index=index; }

	/**
	 * The key is the base name unless a subclass builds it otherwise.
	 */
	protected String computeName()
	{	return name; }

	public final String getKey()
	{
		// computeName runs on the first call only; if it returns null, it runs again on the next
		// call.
		if(key==null)
			key=computeName();

		return key;
	}
}
