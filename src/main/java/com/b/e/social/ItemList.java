/*
 * FlagSet subtype whose constructor passes its int argument to getEntryData.
 */
package com.b.e.social;

import com.app.bits.FlagSet;

public class ItemList extends FlagSet {

	public ItemList(final int n) {
		getEntryData(n);
	}

}
