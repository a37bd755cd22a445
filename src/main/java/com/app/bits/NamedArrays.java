/*
 * Holds a name plus a names array and an ids array; getLocale returns the name.
 */
package com.app.bits;

import com.b.e.tag.Localized;

public class NamedArrays implements Localized {
	
	private String name;
	private String[] names;
	private int[] ids;

	
	public NamedArrays(String name, String[] names, int[] ids) {
		setName(name);
		// The arrays are stored by reference, so changes the caller makes afterwards show through
		// getNames and getIds.
		this.names = names;
		this.ids = ids;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getNames() {
		return this.names;
	}
	
	public int[] getIds() {
		return this.ids;
	}

	@Override
	public final String getLocale() {
		return name;
	}
}
