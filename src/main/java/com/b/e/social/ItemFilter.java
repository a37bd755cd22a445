/*
 * Predicate deciding whether a CloudItem is accepted.
 */
package com.b.e.social;

public interface ItemFilter {
	boolean matches(CloudItem obj);
}
