package com.ui.sprite.anim;

import com.core.util.Relational;
import com.app.entity.Entity;

/**
 * LinearCurve maps an integer input to a float value through an offset, an anchor and a slope.
 */
public class LinearCurve extends Entity
implements Relational {

	private static final LinearCurve IDENTITY = new LinearCurve();

	/** Range of inputs over which the curve is active. */
	private int
		lowerBound,
		upperBound;

	/** Output value at the anchor input. */
	private float offset;
	private int anchor;

	private float
		slope = 1,
		scale = 1;

	public LinearCurve() {
		super(201);
	}

	/** Returns 0 for an equal curve, else -1. */
	@Override
	public int compareTo(Object rhs) {
		// Never returns a positive value, so this gives no ordering, only equality.
		return rhs instanceof LinearCurve && this.sameAs((LinearCurve) rhs) ? 0 : -1;
	}

	/** Set the anchor point for the curve. */
	public void setOrigin(float offset, int anchor) {
		this.offset = offset;
		this.anchor = anchor;
	}

	/** Set the range of inputs over which the curve is active. */
	public void setRange(int min, int max) {
		lowerBound = min;
		upperBound = max;
	}

	/** Judge equality of two curves. */
	public boolean sameAs(LinearCurve other) {
		// Floats are compared with ==, so NaN fields make a curve unequal even to itself.
		return this.slope == other.slope &&
			this.scale == other.scale &&
			this.lowerBound == other.lowerBound &&
			this.upperBound == other.upperBound &&
			this.offset == other.offset &&
			this.anchor == other.anchor;
	}

	/** Evaluate the function. */
	public final float evaluate(int timeOfDay) {
		// For example an offset of 2, a slope of 1 and an anchor of 10 give 7 at input 15.
		return offset + (slope * (timeOfDay - anchor));
	}

	/**
	 * Returns the distance of the input before the range, Integer.MAX_VALUE past it,
	 * and 0 inside it or when the range is empty.
	 */
	public int rangeDistance(int timeOfDay) {
		// Both bounds are inclusive; the result is only a distance before the range.
		final int m = lowerBound, n = upperBound;
		int result = 0;

		if (m == n) {
			// An empty range is always active.
		} else if (timeOfDay < m) {
			result = m - timeOfDay;
		} else if (timeOfDay > n) {
			// Past the range the curve never becomes active again, so the caller sees no more
			// changes.
			result = 0x7FFFFFFF;
		}

		return result;
	}
}
