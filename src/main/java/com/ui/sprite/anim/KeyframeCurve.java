package com.ui.sprite.anim;

import com.b.e.q.math.Quaternion;
import com.b.e.numeric.MathUtils;

/**
 * KeyframeCurve holds a block of float values for each key.
 */
public class KeyframeCurve extends Keyframes {

	private static final float[] tempQuat = Quaternion.create();

	/** Values of all keys, stride floats per key. */
	private float[] values;

	/** Number of values per key. */
	protected int stride;

	protected KeyframeCurve() {
		super(0);
	}

	/** Creates a curve from key times and their values. */
	public KeyframeCurve(int[] onset, float[] destination, int width, int domain) {
		this();
		// One ring slot per key time; the value array must hold width values per key.
		final int capacity = onset.length;
		allocate(capacity, width);

		setData(onset, destination);

		setRate(domain);
		// The last key time is the wrap limit.
		setClampLimit(onset[capacity - 1]);
	}

	/** Interpolates between the values of the key and the values stored after them. */
	private void blendInto(int index, int next, float left, float[] x) {
		final int d = stride;

		// Reads stride values from the key and stride more right after them; next is not used for
		// the offset.
		final int offset = index * d;

		MathUtils.blendArrays(rate, d, left, values, offset, values, offset + d, x, 0);
	}

	/** Writes the values at the given time within the segment into x. */
	void sampleAt(int index0, float value, float[] x) {
		final int value0 = this.ring[index0];
		final int index, value1;

		if (index0 == end) {
			index = index0;
			value1 = value0;
		} else {
			index = nextIndex(index0);
			value1 = this.ring[index];
		}

		// A zero span, as at the last key, copies the key values without blending.
		final int span = value1 - value0;
		if (span == 0) {
			readValues(index, x);
		} else {
			int absTime = value0;

			final float left;

			if (value < absTime) {
				left = 0;
			} else {
				// The fraction of the segment passed, e.g. a value of 7 between keys at 5 and 10
				// gives 0.4.
				left = (value - absTime) / span;
			}

			blendInto(index0, index, left, x);
		}
	}

	/** Copies the values of one key into x. */
	public void readValues(int index, float[] x) {
		final int d = stride;
		final int i = d * index;

		System.arraycopy(values, i, x, 0, d);
	}

	/** Copies key times and values into the curve. */
	public void setData(int[] src0, float[] src1) {
		// Copies exactly the lengths set by allocate; shorter sources throw.
		System.arraycopy(src0, 0, this.ring, 0, this.ring.length);
		System.arraycopy(src1, 0, this.values, 0, this.values.length);
	}

	/** Allocates room for the given number of keys and values per key. */
	public void allocate(int width, int strideValue) {
		initRing(width);

		this.stride = strideValue;

		final int length = strideValue * width;
		this.values = new float[length];
	}
}
