package com.app.core.pairs;

import com.util.array.ObjectList;

public abstract class Matches {

	/**
	 * Orders by key, then value; 1 means a sorts before b, 2 after, 0 equal.
	 */
	public static int compare(Pair a, Pair b) {
		if (a.key < b.key)
			return 1;
		else if (a.key > b.key)
			return 2;
		else if (a.value < b.value)
			return 1;
		else if (a.value > b.value)
			return 2;
		return 0;
	}

	// search methods

	public static int findFirst(ObjectList list, boolean filter, int key, int value) {
		// filter selects list.getNonNullCount() or list.size() as the scan bound.
		return filter ?
			indexOfMatch((KeyedPair[]) list.getArray(), 0, list.getNonNullCount(), key, value) :
			indexOfMatch((KeyedPair[]) list.getArray(), 0, list.size(), key, value);
	}

	public static int collectMatches(ObjectList list, boolean filter, int key, int value, ObjectList results) {
		return filter ?
			collectInto((KeyedPair[]) list.getArray(), 0, list.getNonNullCount(), key, value, results) :
			collectInto((KeyedPair[]) list.getArray(), 0, list.size(), key, value, results);
	}

	// pass null results to test existence

	public static int indexOfMatch(KeyedPair[] list, int start, int limit, int key, int value) {
		for (int i = start; i < limit; i++) {
			KeyedPair pair = list[i];
			if (pair != null && matches(pair, key, value))
				return i;
		}
		return -1;
	}


	/**
	 * Returns the number of matches; with null results it only counts them.
	 */
	public static int collectInto(KeyedPair[] list, int start, int limit, int matchKey, int matchValue, ObjectList results) {
		int count = 0;
		for (int i = start; i < limit; i++) {
			KeyedPair pair = list[i];
			if (pair != null && matches(pair, matchKey, matchValue)) {
				if (results != null)
					results.add(pair);
				count++;
			}
		}
		return count;
	}

	/**
	 * Add the non-null pairs of an ObjectList to a PairSet
	 */
	public static PairSet addAllPairs(PairSet result, ObjectList list) {
		// Relies on getNonNullCount() being the non-null entries: nulls advance skip without counting.
		for (int i = 0, skip = 0, len = list.getNonNullCount();i < len;i++ ) {
			KeyedPair kp = (KeyedPair) list.get( skip++ );
			if ( kp == null ) {
				 i--; continue;
			}
			result.addPair( kp.getKey(), kp.getValue() );
		}
		return result;
	}


	public static String formatPair(int a, int b, char delim, NameResolver resolver) {
		return resolver.nameOf(a) + delim + resolver.nameIn(a, b);
	}

	/*
	  matching methods

	  -2 on either side matches any value.
	*/
	public static boolean pairMatches(int a, int b, int c, int d) {
		// -2 on either side is a wildcard, so pairMatches(-2, 5, 3, 5) is true.
		return ((a == -2 || c == -2 || c == a) && (b == -2 || d == -2 || d == b));
	}


	public static boolean matches(KeyedPair obj, int key, int value) {
		return pairMatches(obj.getKey(), obj.getValue(), key, value);
	}

	/**
	 * Matches the pair directly; only -2 in first or second matches any value.
	 */
	public static boolean matches(Pair pair, int first, int second) {
		return ((first == -2 || first == pair.key) && (second == -2 || second == pair.value));
	}


}
