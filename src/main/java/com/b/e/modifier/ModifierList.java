/*
 * Entry list giving its entry count and its entries cast to Modifier.
 */
package com.b.e.modifier;

import com.b.e.aa.table.EntryList;

public class ModifierList extends EntryList
{
	public final int size2() { return getEntryCount(); }
	public final Modifier getModifier(int i) { return (Modifier)getEntry(i); }
}
