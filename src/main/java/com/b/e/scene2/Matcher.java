package com.b.e.scene2;

import com.b.e.scene.SceneNode;

/**
* A tag matcher.
*/
public interface Matcher {
	
	/**
	 * Matches any.
	 *
	 * @param element
	 *            the element
	 * @param index
	 *            the index
	 * @return 1 if matched, 0 otherwise
	 */
	int matchesAny(SceneNode element, int index);

	/**
	 * Matches all.
	 *
	 * @param index
	 *            the index
	 * @return true, if successful
	 */
	boolean matchesAll(int index);
}
