package com.app.core.pairs;

import com.core.util.Filter;

/**
 * A Filter that accepts based on first and second match.
 */
public class PairFilter extends Filter {
	private int keyFilter;
	private int valueFilter;

	public void setFilter(int keyFilter, int valueFilter) {
		this.keyFilter = keyFilter;
		this.valueFilter = valueFilter;
	}


	@Override
	public boolean accepts(Object o) {
		KeyedPair p = (KeyedPair) o;
		return (keyFilter == -2 || keyFilter == p.getKey())
				&& (valueFilter == -2 || valueFilter == p.getValue());
	}
}
