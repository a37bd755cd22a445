/*
 * Holds a mesh's position and normal transforms together with an index array and an offset array.
 * The copy constructor copies all of these, and copyOf passes null through unchanged. flush sorts
 * the indices only while the dirty flag is set, and it passes this object to Sorter as the
 * Swappable. As a result, swap exchanges offsets entries in step with that sort.
 */
package com.b.e.n.scene;

import com.util.array.PrimitiveArrays;
import com.b.e.q.transform2.Matrix4;
import com.b.e.q.transform2.SimpleTransform;
import com.engine.core.sort.Sorter;
import com.engine.core.sort.Swappable;
import com.core.util.CloneUtil;

public class Geometry implements Swappable {

	SimpleTransform positions;

	SimpleTransform normals;

	private short[] indices;

	private int[] offsets;
	private boolean dirty;

	public Geometry() {
		positions = new Matrix4();
		normals = new Matrix4();
	}

	public Geometry(Geometry geom) {
		this.positions = ((SimpleTransform) CloneUtil.cloneOf(geom.positions));
		this.normals = ((SimpleTransform) CloneUtil.cloneOf(geom.normals));
		this.indices = PrimitiveArrays.copyShortsInto(geom.indices, this.indices);
		this.offsets = PrimitiveArrays.cloneIntsInto(geom.offsets, this.offsets);
		this.dirty = geom.dirty;
	}

	public static Geometry copyOf(Geometry g) {
		if (g == null) {
			return null;
		}
		return new Geometry(g);
	}

	@Override
	public final void swap(int i, int j) {
		int temp = this.offsets[j];
		this.offsets[j] = this.offsets[i];
		this.offsets[i] = temp;
	}

	/**
	 * The values of p are copied into the existing positions transform rather than keeping a
	 * reference to p, so later changes to p do not reach this geometry.
	 */
	public void setPositions(SimpleTransform p) {
		this.positions.copyFrom(p);
	}

	public final short[] getIndices() {
		return this.indices;
	}

	public final int[] getOffsets() {
		return this.offsets;
	}

	public void flush() {
		if (this.dirty) {
			short[] indices = this.indices;
			Sorter.sort(indices, indices.length, this);
			this.dirty = false;
		}
	}

	public final SimpleTransform getPositions() {
		return this.positions;
	}

}
