package com.b.e.scene2;

import com.b.e.scene.SceneNode;
import com.util.array.ObjectList;

/**
* A group of tag matchers.
*/
public class MatcherGroup extends ObjectList implements Matcher {
	
	/**
	 * Instantiates a new matcher group.
	 *
	 * @param start
	 *            the start
	 * @param end
	 *            the end
	 */
	public MatcherGroup(final int start, final int end) {
		// The end argument is never used; both constructor arguments passed to the list are the
		// start value.
		super(start, start);
	}

	/**
	 * Matches any. Every matcher of the group is queried.
	 *
	 * @param element
	 *            the element
	 * @param index
	 *            the index
	 * @return 1 if any matcher matched, 0 otherwise
	 */
	@Override
	public int matchesAny(final SceneNode element, final int index) {
		int matched = 0;
		// Every matcher is queried even after a hit, so each one sees the element; an empty group
		// returns 0.
		for (int count = size(), i = 0; i < count; ++i) {
			if (((Matcher) get(i)).matchesAny(element, index) != 0) {
				matched = 1;
			}
		}
		return matched;
	}

	/**
	 * Matches all.
	 *
	 * @param index
	 *            the index
	 * @return true, if successful
	 */
	@Override
	public boolean matchesAll(final int index) {
		// Stops at the first matcher that fails; an empty group matches all and returns true.
		for (int count = size(), i = 0; i < count; ++i) {
			if (!((Matcher) get(i)).matchesAll(index)) {
				return false;
			}
		}
		return true;
	}
}
