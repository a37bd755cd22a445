/*
 * Holds KeyValueEntry objects and returns the first one matching a key and value. A -2 on either
 * side of either component matches anything.
 */
package com.app.core.pairs;

public class PairIndex {

	private com.util.array.ObjectList entries = new com.util.array.ObjectList(16, 16);

	public PairIndex() {
	}

	public KeyValueEntry findMatch(int first, int second) {
		for (int i = 0, len = entries.size(); i < len; i++) {
			KeyValueEntry entry = (KeyValueEntry) entries.get(i);
			if (Matches.pairMatches(entry.key, entry.value, first, second))
				return entry;
		}

		return null;
	}

}
