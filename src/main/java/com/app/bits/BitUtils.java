/*
 * Static helpers for int bit flags: combining and clearing bits, turning flag names into a
 * combined value, and matching Flags objects against a mask using an op code. parseFlags splits a
 * string into tokens and maps each token through a parallel name/value table. countMatching,
 * indexOf and findFlagObject scan Flags entries, skip null ones, and apply matchesOp to each
 * entry's getFlags() value.
 */
package com.app.bits;

import com.util.array.ObjectFactory;
import com.util.array.ObjectList;
import com.b.e.text.StringSplitter;
import com.b.e.text.StringUtils;

public class BitUtils {

	public static final ObjectFactory intFactory = new ObjectFactory() {

		@Override
		public Object[] newArray(int size) {
			// Produces Flags[] arrays of the requested size.
			return new Flags[size];
		}

	};

	public static final ObjectFactory flagFactory = new ObjectFactory() {

		@Override
		public Object[] newArray(int size) {
			// Produces BitOps[] arrays of the requested size.
			return new BitOps[size];
		}

	};

	public static int combineFlags(int a, int b, boolean op) {
		// When op is true, b is ORed into a; when false, b's bits are cleared from a. For a =
		// 0b1100 and b = 0b0110, the results are 0b1110 and 0b1000.
		if (op) {
			return combine(a, b);
		}
		else {
			return clearBits(a, b);
		}
	}

	public static int combine(int a, int b) {
		return a | b;
	}

	public static int clearBits(int word, int bits) {
		word &= ~bits;
		word &= ~bits;
		return word;
	}

	public static int parseFlags(String flags, char special, String[] flagNames, int[] flagValues) {
		String[] entries = new StringSplitter(flags, special).getTokens();
		return parseFlagNames(entries, flagNames, flagValues);
	}

	public static int parseFlagNames(String[] entries, String[] flagNames, int[] flagValues) {
		// flagNames and flagValues are parallel arrays, so an entry's position in flagNames
		// selects its value. An unknown entry throws IllegalArgumentException, and an empty
		// entries array yields 0. Repeated names do no harm because values are ORed. Example:
		// names {"a","b"} with values {1,4} and entries {"b","a"} gives 5.
		int res = 0;
		for (int i = 0; i < entries.length; i++) {
			String entry = entries[i];
			int index = StringUtils.indexOfString(flagNames, entry);
			if (index == -1) {
				throw new IllegalArgumentException("XmlDataObject.parseFlags(): Invalid flag: " + entry);
			}
			res = combine(res, flagValues[index]);
		}
		return res;
	}

	public static int countFlags(final ObjectList envList, int mask, int op, int from, int count, ObjectList matches) {
		Flags[] flags = (Flags[]) envList.getArray();
		return countMatching(flags, mask, op, from, count, matches);
	}

	/**
	 * Counts flag objects that match a flag condition.
	 */
	public static int countMatching(final Flags[] flags, int mask, int op, int from, int count, ObjectList matches) {
		int res = 0;
		// from and count select the half-open range [from, from + count). Matching entries are
		// appended to matches when it is non-null.
		int to = from + count;
		while (from < to) {
			Flags env = flags[from];
			if (env != null) {
				if (matchesOp(env.getFlags(), mask, op)) {
					res++;
					if (matches != null) {
						matches.add(env);
					}
				}
			}
			from++;
		}
		return res;
	}

	/**
	 * Returns the index of the first matching entry, or -1.
	 * The search always starts at index 0.
	 */
	public static int indexOf(final ObjectList envList, int mask, int op, int from) {
		int to = envList.size();
		for (int i = 0; i < to; i++) {
			Flags env = (Flags) envList.get(i);
			if (env != null) {
				if (matchesOp(env.getFlags(), mask, op)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Ops: 0=all, 1=any, 2=none, 3=equal, 4=always.
	 */
	public static boolean matchesOp(int flags, int mask, int op) {
		switch (op) {
			case 0:
				return (flags & mask) == mask;
			case 1:
				return (flags & mask) != 0;
			case 2:
				return (flags & mask) == 0;
			case 3: 
				return mask == flags;
			case 4: 
				return true;
		}
		// Any op outside 0 to 4 never matches.
		return false;
	}

	/**
	 * Finds the first flag entry that matches.
	 *
	 * @return the matching entry or null
	 */
	public static Flags findFlag(final ObjectList envs, int mask, int op) {
		return findFlagObject(envs, mask, op, 0);
	}

	public static Flags findFlagObject(final ObjectList envs, int mask, int op, int from) {
		int at = indexOf(envs, mask, op, from);
		if (at == -1) {
			return null;
		}
		// Only reached with an index that indexOf found, so the cast applies to an entry already
		// checked as non-null and matching.
		return (Flags) envs.get(at);
	}

	public static boolean hasAllBits(int flags, int bits) {
		return ((flags & bits) == bits);
	}

	public static boolean hasAnyBit(int flags, int bits) {
		return ((flags & bits) != 0);
	}

	public static boolean isSet(int flags, int bits) {
		// Like hasAnyBit, isSet passes on any bit, not on all bits as hasAllBits requires.
		return hasAnyBit(flags, bits);
	}

}
