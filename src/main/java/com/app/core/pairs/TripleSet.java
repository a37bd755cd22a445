/*
 * Stores rows of three ints by widening PairSet's stride to 3. First and second are resolved
 * through the NameResolver, while the third is kept as a plain number. Formatting appends the
 * third after the delimiter. Parsing reads the third with Integer.valueOf, which throws
 * NumberFormatException on non-numeric text.
 */
package com.app.core.pairs;

public class TripleSet extends PairSet {

	public TripleSet(int values, int valuesSize) {
		super(values, valuesSize, 3);
	}

	public TripleSet(TripleSet src) {
		super(src);
	}

	@Override
	public String formatPair(int pair, char delim, NameResolver res) {
		return super.formatPair(pair, delim, res) + delim + Integer.toString(thirdOf(pair));
	}

	@Override
	protected void parseEntry(String[] input, int index, NameResolver res) {
		index *= getWidth();
		final int first = res.idOf(input[index]);
		final int second = res.idIn(first, input[index + 1]);
		final int third = Integer.valueOf(input[index + 2]).intValue();
		addTriple(first, second, third);
	}

	public void addTriple(int a, int b, int c) {
		super.addPair(a, b);
		add(c);
	}

	public final int thirdOf(int index) {
		return getValue(index, 2);
	}

	@Override
	public Object copy() {
		return new TripleSet(this);
	}

}
