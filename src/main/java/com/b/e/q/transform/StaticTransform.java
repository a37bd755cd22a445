/*
 * IdentityTransform laid out as 4x4, so count is 16, with altLength 12 and offsets 3, 7, 11.
 */
package com.b.e.q.transform;

public class StaticTransform extends IdentityTransform {
	private static final int[] OFFSETS_3 = new int[] {
		3, 7, 11
	};

	private static final float[] QUAT_IDENTITY = new float[]{
		0, 0, 0, 1
	};

	public StaticTransform() {
		super(0, 4, 4, 12, OFFSETS_3);
	}

}
