package com.core.util;

/**
 * An object that may be tested for a match against another matcher.
 */
public interface Matcher
{
	/**
	 * @return True if given query should trigger a match.
	 * @param query Object to test for matching
	 */
	public boolean accepts(Matcher query);
}
