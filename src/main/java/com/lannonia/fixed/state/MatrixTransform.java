/*
 * Implements a transform as a 16-float array split into four groups of four at offsets 0, 4, 8 and
 * 12, one per column index. Columns are written and read through ColorMath pixel helpers, and
 * element 7 doubles as the scale.
 */
package com.lannonia.fixed.state;

import com.util.array.PrimitiveArrays;
import com.b.e.view.ColorMath;
import com.b.e.n.scene.NodeFactory;

public class MatrixTransform extends TransformState {
	protected final float[] matrix = new float[16];
	protected static final int[] columnOffsets = { 0, 4, 8, 12 };

	protected MatrixTransform(MatrixTransform other) {
		super(other);
		System.arraycopy(other.matrix, 0, matrix, 0, matrix.length);
	}

	protected MatrixTransform(NodeFactory globalState) {
		super(globalState);
		reset();
	}

	@Override
	public void setScale(float scale) { matrix[7] = scale; }

	@Override
	public void setColumn(int column, float x, float y, float z) {
		// Writing column 1 reuses the stored scale as its first argument so the scale survives;
		// other columns use 1.0.
		float w = column == 1 ? matrix[7] : 1.0F;
		ColorMath.writeFloatPixel(w,
			x, y, z, 2,
			matrix, columnOffsets[column]);
	}

	@Override
	public boolean sameAs(TransformState of) {
		// The cast requires the other transform to be a MatrixTransform; the states match only
		// when no index differs between the two arrays.
		return (super.sameAs(of)) && (-1 == PrimitiveArrays.firstMismatchFloats(matrix, ((MatrixTransform)of).matrix));
	}

	@Override
	public final int getColor(int column) {
		return ColorMath.readFloatPixel(2, matrix, columnOffsets[column]);
	}

	@Override
	public Object copy() { return new MatrixTransform(this); }
}
