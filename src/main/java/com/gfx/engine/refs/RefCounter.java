/*
 * Static helpers that keep reference counts right when a field is reassigned. Every variant
 * funnels into the three-argument replace, which does nothing when both values are the same
 * object. copyReferences applies replace element by element.
 */
package com.gfx.engine.refs;

/**
 * Moves counted references between objects: the new value is retained by the holder before the
 * old one is released, so assigning a value to the field that already holds it keeps it alive.
 * Values that are not {@link RefCountable} pass through uncounted.
 */
public final class RefCounter {

	private RefCounter() {
	}

	/**
	 * Retains newValue and releases oldValue on behalf of holder.
	 * @return newValue, to be stored in place of oldValue.
	 */
	public static Object replace(Object holder, Object newValue, Object oldValue) {
		// For the same object, nothing is retained or released, so its count is unchanged:
		// replace(h, a, a) just returns a.
		if (newValue != oldValue) {
			if (newValue instanceof RefCountable) {
				((RefCountable) newValue).retain(holder);
			}
			// A null old value fails instanceof, so the first assignment into an empty field only
			// retains.
			if (oldValue instanceof RefCountable) {
				((RefCountable) oldValue).release(holder);
			}
		}
		return newValue;
	}

	/**
	 * Same as {@link #replace(Object, Object, Object)} without a holder; note the order of the
	 * arguments: the old value comes first.
	 */
	public static Object replace(Object oldValue, Object newValue) {
		return replace(null, newValue, oldValue);
	}

	public static Object assign(Object holder, Object newValue, Object oldValue) {
		return replace(holder, newValue, oldValue);
	}

	public static Object swap(Object holder, Object newValue, Object oldValue) {
		return replace(holder, newValue, oldValue);
	}

	public static Object replaceReference(Object holder, Object newValue, Object oldValue) {
		return replace(holder, newValue, oldValue);
	}

	public static Object replaceChild(Object holder, Object newChild, Object oldChild) {
		return replace(holder, newChild, oldChild);
	}

	/**
	 * Stores each element of src into dst at the same index, retaining the new element and
	 * releasing the one it overwrites.
	 */
	public static void copyReferences(Object holder, Object[] src, Object[] dst) {
		// The loop runs over src.length, so dst must be at least as long; entries of dst past that
		// are left alone.
		for (int i = 0; i < src.length; i++) {
			dst[i] = replace(holder, src[i], dst[i]);
		}
	}
}
