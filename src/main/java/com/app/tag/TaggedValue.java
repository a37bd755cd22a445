/*
 * Pairs a value with a name; matchesName compares names using equals.
 */
package com.app.tag;

public class TaggedValue {

	private Object value;
	private String name;

	public final Object getValue() {
		return value;
	}

	public void set(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public final boolean matchesName(String name) {
		// An unset name never matches, even when the argument is also null.
		if (this.name == null) {
			return false;
		}
		return this.name.equals(name);
	}

}
