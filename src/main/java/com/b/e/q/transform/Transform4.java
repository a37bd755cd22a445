/*
 * Adds fill dispatch and buffer creation to a Transform layout. fill calls fillFlagged only when
 * flags is 1. createBuffer returns a zeroed count-length array, except that flags 1 fills it with
 * time 15.
 */
package com.b.e.q.transform;

/**
 * A transform whose components come in groups of four.
 */
public abstract class Transform4 extends Transform {
	public Transform4(int count, int cols, int rows, int altLength, int[] data) {
		super(count, cols, rows, altLength, data);
	}

	public abstract void fillUnflagged(float[] temp, int time);
	public abstract void fillFlagged(float[] temp, int time);

	public void fill(float[] temp, int time, int flags) {
		if(flags == 1) fillFlagged(temp, time);
		else fillUnflagged(temp, time);
	}

	public final float[] createBuffer(int flags) {
		float[] temp = new float[count];
		if(flags == 1) fill(temp, 15, flags);
		return temp;
	}

	public final float[] createIdentity() {
		return createBuffer(1);
	}

	public final int getComponents() {
		return 4;
	}

}
