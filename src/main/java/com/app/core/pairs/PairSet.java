package com.app.core.pairs;

import com.util.array.IntList;
import com.b.e.text.StringUtils;

/**
 * Flat int list where each pair occupies stride consecutive slots; stride 3 is used by TripleSet.
 */
public class PairSet extends IntList {

	public static final PairSet EMPTY = new PairSet(0, 0);

	/**
	 * The size is given in pairs and scaled by the stride.
	 */
	public PairSet(int values) {
		this(values, 0, 2);
	}

	/**
	 * The sizes are given in pairs and scaled by the stride.
	 */
	public PairSet(int values, int emptyValues) {
		this(values, emptyValues, 2);
	}

	protected PairSet(int values, int emptyValues, int stride) {
		super(values * stride, emptyValues * stride, stride);
	}

	public PairSet(PairSet src) {
		super(src);
	}

	/**
	 * The array is taken as interleaved a, b values; an odd trailing value is still added.
	 */
	public PairSet(int[] values) {
		this(values.length / 2, values.length / 2, 2);
		addRange(values, 0, values.length);
	}

	/**
	 * Convert values to a pair by interleaving them with the supplied tag
	 */
	public static int[] interleave(int[] values, int tag) {
		int count = values.length;
		int[] pairs = new int[count * 2];

		int k = 0;
		for (int i = 0; i < count; i++) {
			pairs[k++] = values[i];
			pairs[k++] = tag;
		}

		return pairs;
	}

	/**
	 * A pair set of the values, each paired with the tag.
	 */
	public static PairSet create(int[] values, int tag) {
		return new PairSet(interleave(values, tag));
	}

	/**
	 * Construct a new pair set with the single pair {a, b}
	 */
	public static final PairSet of(int a, int b) {
		// Capacity for one pair, with a growth size of two pairs.
		PairSet p = new PairSet(1, 2);
		p.addPair(a, b);
		return p;
	}

	/**
	 * @return the index of {a, b} or -1 if not found.
	 *         -2 is treated as ANY if the isFilter flag is set
	 */
	public final int indexOf(int a, int b, boolean isFilter) {
		return findIndex(a, b, isFilter, 0);
	}

	/**
	 * offset is a pair index, scaled by stride to reach its first slot; the result is also a pair
	 * index.
	 */
	protected final int findIndex(int a, int b, boolean isFilter, int offset) {
		final int pairs = size();
		if (pairs > 0) {
			final int stride = getWidth();
			final int[] data = getArray();
			// The loop bound is size(), compared against raw slot positions.
			for (int k = offset * stride; k < pairs; k += stride) {
				int v = data[k];
				// In filter mode -2 on either the query or the stored value acts as a wildcard.
				if ((a == v || (isFilter && (a == -2 || v == -2)))
						&& ((b == (v = data[k + 1])) || (isFilter && (b == -2 || v == -2))))
					return k / stride;
			}
		}

		return -1;
	}

	public PairSet addAll(PairSet src) {
		int count = src.count();
		for (int i = 0; i < count; i++)
			addPair(src.firstOf(i), src.secondOf(i));
		return this;
	}

	public PairSet addAllSets(PairSet[] src) {
		for (int i = 0; i < src.length; i++)
			if (src[i] != null)
				addAll(src[i]);
		return this;
	}

	/**
	 * With no pairs the result is the empty string; the delimiter joins pairs as well as each
	 * pair's halves.
	 */
	public String format(char delim, NameResolver res) {
		int count = count();
		String result = "";
		for (int i = 0; i < count; i++) {
			result += formatPair(i, delim, res);
			if (i < count - 1)
				result += delim;
		}
		return result;
	}

	public String formatPair(int pair, char delim, NameResolver res) {
		return Matches.formatPair(firstOf(pair), secondOf(pair), delim, res);
	}

	public final void parse(String data, char delim, NameResolver res) {
		String[] entries = StringUtils.split(data, delim, true);
		if (entries != null)
			parseEntries(entries, res);
	}

	/**
	 * index counts entries, so it is scaled to the slot of the entry's first field.
	 */
	protected void parseEntry(String[] input, int index, NameResolver res) {
		index *= getWidth();
		int first = res.idOf(input[index]);
		// The second field resolves within the context of the first id.
		int second = res.idIn(first, input[index + 1]);
		addPair(first, second);
	}

	public void parseEntries(String[] input, NameResolver res) {
		// Trailing fields that do not complete a whole entry are ignored.
		int len = input.length / getWidth();
		for (int i = 0; i < len; i++)
			parseEntry(input, i, res);
	}

	/**
	 * Pairs already present, wildcard matches included, are skipped.
	 */
	public PairSet unionWith(PairSet src) {
		for (int i = 0, count = src.count();i < count;i++ ) {
			addIfAbsent(src.firstOf(i), src.secondOf(i));
		}
		return this;
	}

	public boolean containsAll(PairSet src) {
		for (int i = 0, count = src.count();i < count;i++ ) {
			if (!containsPair(src.firstOf(i), src.secondOf(i))) return false;
		}
		return true;
	}

	public boolean intersects(PairSet src) {
		for (int i = 0, count = src.count();i < count;i++ ) {
			if (containsPair(src.firstOf(i), src.secondOf(i))) return true;
		}
		return false;
	}

	/**
	 * Number of whole pairs held.
	 */
	public final int count() {
		return getRowCount();
	}

	public final int pairCount() {
		return getRowCount();
	}

	/**
	 * Trims the capacity to the values held.
	 */
	public final void normalize() {
		trimToSize();
	}

	public void addPair(int a, int b) {
		add(a);
		add(b);
	}

	public final void addIfAbsent(int a, int b) {
		if (!containsPair(a, b)) addPair(a, b);
	}

	/**
	 * Always uses wildcard matching, so a stored -2 matches any query.
	 */
	public final int indexOfPair(int a, int b) {
		return indexOf(a, b, true);
	}

	public final boolean containsPair(int a, int b) {
		return indexOfPair(a, b) != -1;
	}

	public final int firstOf(int index) {
		return getValue(index, 0);
	}

	public final int secondOf(int index) {
		return getValue(index, 1);
	}

	@Override
	public Object copy() {
		return new PairSet(this);
	}

}
