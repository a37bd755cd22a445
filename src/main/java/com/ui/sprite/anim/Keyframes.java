package com.ui.sprite.anim;

import com.app.entity.Entity;
import com.b.e.numeric.MathUtils;

/**
 * Keyframes: key times held in a ring buffer.
 */
public abstract class Keyframes extends Entity {

	/** Key time from which inputs wrap when count is 1. */
	protected int clampLimit = -2;

	/** Ring index of the first key. */
	protected int start;

	/** Ring index of the last key. */
	protected int end;

	/** Rate passed to the interpolation. */
	protected int rate;

	/** Count mode; 1 makes clampValue wrap. */
	protected int count = 0;

	/** Ring capacity. */
	protected int capacity;

	/** Key times. */
	protected int[] ring;

	protected Keyframes(int type) {
		super(null, 200, type);
	}

	/** Wraps the time into [0, clampLimit] when count is 1 and the time reaches the limit. */
	public float clampValue(float timeOfDay) {
		final float result;
		final int limit = clampLimit;

		// Wrapping is only applied in count mode 1 and at or past the limit; the limit is -2 until
		// it is set.
		if (timeOfDay >= limit && count == 1) {
			result = MathUtils.wrap(timeOfDay, 0.0F, limit);
		} else {
			result = timeOfDay;
		}

		return result;
	}

	/**
	 * Returns the ring index of the segment holding the time, or -1.
	 * outsideHint[0] is set when the time lies at or beyond an end of the range.
	 */
	protected int findSegment(float timeOfDay, boolean[] outsideHint) {
		final int s = start;
		final int e = end;

		// A single key range always counts as being at an end.
		if (s == e) {
			outsideHint[0] = true;
			return e;
		} else {
			final int[] g = ring;
			if (s < e) {
				if (timeOfDay <= g[s]) {
					outsideHint[0] = true;
					return s;
				} else if (timeOfDay >= g[e]) {
					outsideHint[0] = true;
					return e;
				}
			} else {
				// For a wrapped ring with start > end, times between the last and the first key
				// map to the first key.
				if (timeOfDay > g[e] && timeOfDay <= g[s]) {
					outsideHint[0] = true;
					return s;
				}
			}

			int index = s;

			// Returns the key whose next key time is greater, so key times must rise in ring
			// order.
			while (index != end) {
				// Increment with wrapping.
				final int next = index + 1;
				final int finalIndex = next == capacity ? 0 : next;

				if (timeOfDay < this.ring[finalIndex]) {
					outsideHint[0] = false;
					return index;
				}

				index = finalIndex;
			}
		}

		return -1;
	}

	public void setRange(int min, int max) {
		this.start = min;
		this.end = max;
	}

	public final int getCount() {
		return this.count;
	}

	/** Allocates the ring and uses all of it. */
	protected void initRing(int capacity) {
		this.capacity = capacity;
		this.ring = new int[capacity];
		this.setRange(0, capacity - 1);
	}

	public void setCount(int constant) {
		this.count = constant;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setClampLimit(int timeOfDay) {
		clampLimit = timeOfDay;
	}

	public final int getClampLimit() {
		return clampLimit;
	}

	/** Judge whether the index is in range. */
	protected final boolean inRange(int index) {
		// Wrapped ranges with start > end have no index in range here.
		return index >= start && index <= end;
	}

	/** Returns the ring index after the given one, or -1 when it is out of range. */
	protected int nextIndex(int index) {
		final int next;

		if (!this.inRange(index)) {
			next = -1;
		} else if (start == end) {
			// A single key is its own successor.
			next = start;
		} else {
			final int kp1 = index + 1;
			next = kp1 == capacity ? 0 : kp1;
		}

		return next;
	}
}
