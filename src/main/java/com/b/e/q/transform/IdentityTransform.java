/*
 * Fills float buffers from two fixed 4x4 tables, zeros and identity, with the identity's ones at
 * indices 0, 5, 10 and 15. fillUnflagged copies zeros and fillFlagged copies the identity. Each
 * instance also gets scratch vectors and three buffers filled through createIdentity.
 */
package com.b.e.q.transform;

import com.game.engine.math.vector.Vector3;

public abstract class IdentityTransform extends Transform4 {
	protected static final float[]
		ZEROS = new float[] {
			0, 0, 0, 0,
			0, 0, 0, 0,
			0, 0, 0, 0,
			0, 0, 0, 0
		},

		IDENTITY = new float[] {
			1, 0, 0, 0,
			0, 1, 0, 0,
			0, 0, 1, 0,
			0, 0, 0, 1
		};

	protected final Vector3 tempA = new Vector3(), tempB = new Vector3(), tempC = new Vector3(), tempD = new Vector3();
	/**
	 * Field initializers run after the Transform constructor, so count is already set;
	 * createIdentity passes time 15, which has bit 8 set, so count entries are copied.
	 */
	protected final float[] scratch0 = createIdentity(), scratch1 = createIdentity(), scratch2 = createIdentity();
	private static final int[] DIAG_INDEX = new int[] {0, 5, 10};


	public static final float[] identity() {
		return IDENTITY;
	}

	public IdentityTransform(int count, int cols, int rows, int altL, int[] data) {
		super(count, cols, rows, altL, data);
	}

	// bit 8 of time selects the full length instead of altLength
	@Override
	public final void fillUnflagged(float[] temp, int time) {
		// count must not exceed 16, or the copy from the 16-entry table throws.
		System.arraycopy(ZEROS, 0, temp, 0, (time & 8) == 0 ? altLength : count);
	}

	@Override
	public final void fillFlagged(float[] temp, int time) {
		System.arraycopy(IDENTITY, 0, temp, 0, (time & 8) == 0 ? altLength : count);
	}

}
