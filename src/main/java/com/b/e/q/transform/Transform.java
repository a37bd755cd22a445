package com.b.e.q.transform;

import com.b.e.numeric.MathUtils;
import com.b.e.q.pool.Recyclable;

/**
 * Base container for a block of float components laid out in cols x rows.
 */
public abstract class Transform {
	protected static final Recyclable defaultValue = MathUtils.defaultOrder;
	protected final int data[];
	protected final int count, size;
	protected final int altLength; // number of components used when the full length is not requested
	protected final int cols, rows;

	/**
	 * Sets up the layout; the full component count is cols * rows.
	 *
	 * @param count value returned by {@link #getSize()}
	 * @param altLength number of components used when the full length is not requested
	 */
	public Transform(int count, int cols, int rows, int altLength, int[] data) {
		// size holds the constructor's count argument as given, while count is always recomputed
		// as cols * rows; the two can differ.
		this.size = count;
		this.rows = rows;
		this.cols = cols;
		this.data = data;
		// Full component count, e.g. 4 cols by 4 rows gives 16; fills copy this many when the
		// length flag is set.
		this.count = cols * rows;
		this.altLength = altLength;
	}

	public final int getSize() {
		return size;
	}
}
