/*
 * Holds a polyline as a flat float array whose stride sets the floats per point. translate treats
 * stride 2 as x,y pairs and every other stride as x,y,z triples. setPoints copies the caller's
 * array in and must run before getCount, translate, applyTransform or getBounds, since the default
 * constructor leaves points null. getCount divides the array length by the stride, and
 * applyTransform and getBounds use that count.
 */
package com.b.e.q.geom;

import com.b.e.q.transform2.Transform;
import com.util.array.PrimitiveArrays;

public class Polyline extends Shape3D {
	private static final float[] scratch = new float[3];
	private boolean closed = true, flagF;
	private int dimension = 1;
	private float[] pointsCopy;
	private float[] points;
	private float length;
	private int stride;

	public Polyline() {
	}

	public Polyline(Polyline pline) {
		this.points = PrimitiveArrays.cloneFloatsInto(pline.points, null);
		this.stride = pline.stride;
		this.pointsCopy = PrimitiveArrays.cloneFloatsInto(pline.pointsCopy, null);
		this.length = pline.length;
		this.closed = pline.closed;
		this.flagF = pline.flagF;
		this.dimension = pline.dimension;
	}

	public Polyline(float[] points, int stride) {
		this();
		setPoints(points, stride);
	}

	/**
	 * Returns the given count, or one less when the line is not closed
	 * and the count is not zero.
	 */
	public static int adjustCount(int count, boolean closed) {
		// adjustCount(5, false) is 4, while adjustCount(0, false) stays 0 rather than -1.
		return (closed == false && count != 0 ? count - 1 : count);
	}

	@Override
	public void applyTransform(Transform transform) {
		int count = getCount();
		int stride = this.stride;
		final float[] pts = this.points;
		// Points with stride 2 go through transformPointsStrided; every other stride uses
		// scalePoints.
		if (stride == 2) {
			transform.transformPointsStrided(pts, 0, count, 1, stride);
		} else {
			transform.scalePoints(pts, 0, count, 1, stride);
		}
		if ((transform.getDirtyFlags() & 2) != 0) {
			closed = true;
		}
	}

	public void setFlag(boolean value) {
		flagF = value;
	}

	public void setPoints(float[] pc, int d) {
		// The buffer is reused only when the lengths match exactly; otherwise it is replaced. The
		// stride is stored as given and closed is reset to true.
		if (points == null || points.length != pc.length) {
			points = new float[pc.length];
		}
		System.arraycopy(pc, 0, points, 0, pc.length);
		stride = d;
		closed = true;
	}

	public final int getCount() {
		final float[] pts = this.points;
		return pts.length / this.stride;
	}

	@Override
	public void translate(float x, float y, float z) {
		final int length = this.points.length;
		final int stride = this.stride;
		int i = 0;
		if (stride == 2) {
			// Each pass handles one point: the body's i++ steps from x to y, and the loop's i++
			// moves on to the next point.
			for (; i < length; i++) {
				points[i++] += x;
				points[i] += y;
			}
		} else {
			// The array length must be a multiple of 3 here, or the last point's writes run past
			// the end of the array.
			for (; i < length; i++) {
				points[i++] += x;
				points[i++] += y;
				points[i] += z;
			}
		}
	}

	@Override
	public void getBounds(Sphere3D sphere) {
		// reset sets the radius to Float.NEGATIVE_INFINITY, which Sphere3D treats as empty, before
		// the points are fed in.
		sphere.reset();
		final float[] pts = this.points;
		int count = getCount();
		final int s1 = this.stride;
		sphere.renderFloats(null,pts, 0,count, s1,s1);
	}

	public final float[] getPoints() {
		return points;
	}

	@Override
	public Object copy() {
		return new Polyline(this);
	}
}
