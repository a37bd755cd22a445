/*
 * Keeps Entry objects in insertion order and maps names and ids both ways by linear scan. With
 * flag 1 clear, an unmatched name is parsed as an id and an unmatched id is printed as a number.
 * With flag 1 set, they give -1 and null.
 */
package com.app.core.pairs;

import com.util.array.ObjectList;

public class LookupTable extends com.app.bits.FlagSet implements NameLookup {
	private ObjectList entries = new ObjectList(16, 32);

	public LookupTable() {
	}

	private void add(Entry entry) {
		this.entries.add(entry);
	}

	@Override
	public int idOf(String name) {
		Entry match = findByName(name);
		if (match != null)
			return match.id;

		// unless flag 1 is set, numeric names are taken as ids
		if (!hasAnyFlag(1))
			try {
				return Integer.parseInt(name);
			} catch (NumberFormatException nfe) {
			}

		return -1;
	}

	@Override
	public String nameOf(int id) {
		Entry entry = findById(id);
		if (entry != null)
			return entry.name;

		if (hasAnyFlag(1))
			return null;

		return String.valueOf(id);
	}

	public void addEntries(int baseIndex, String[] names) {
		for (int i = 0; i < names.length; i++) {
			final String name = names[i];
			// Ids follow array positions, so nulls leave gaps: base 10 with {"a", null, "b"} gives
			// ids 10 and 12.
			if (name != null) add(new Entry(baseIndex + i, name));
		}
	}

	Entry findById(int id) {
		for ( int i = 0, len = this.entries.size();i < len;i++ ) {
			Entry entry = (Entry) this.entries.get( i );
			// When ids repeat, the earliest added entry wins.
			if ( entry.id == id )return entry;
		}
		return null;
	}



	Entry findByName(String name) {
		for ( int i = 0, len = this.entries.size();i < len;i++ ) {
			Entry entry = (Entry) this.entries.get( i );
			if ( entry.name.equals(name)) return entry;
		}
		return null;
	}
}
