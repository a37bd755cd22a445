/*
 * Holds a fixed id and name, plus an ordered list of NameTable objects used for nested lookups.
 * idFor and nameFor ask each table in list order and return the first answer. They give -1 or null
 * when no table answers or the list is null.
 */
package com.app.core.pairs;

import com.util.array.ObjectList;

/**
 * An id-name pair with attached name tables for nested lookups
 */
public class Entry {
	private ObjectList hits;
	private int count = 0;

	public final int id;
	public final String name;

	public Entry(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int idFor(String name) {

		if (this.hits != null) {
			for ( int i = 0, len = this.hits.size(); i < len; i++ ) {
				int refid = ((NameTable) this.hits.get( i )).idOf( name );
				// A table's -1 means no match, so later tables are still asked.
				if ( refid != -1 ) return refid;
			}
		}
		return -1;

	}

	public String nameFor(int id) {

		if (this.hits != null) {
			for ( int i = 0, len = this.hits.size();i < len;i++ ) {
				String refname = ((NameTable)this.hits.get( i )).nameOf(id);
				if ( refname != null ) return refname;
			}
		}

		return null;

	}

}
