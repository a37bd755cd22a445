package com.b.e.q.geom;

/**
 * Projects a shape giving a span on a given axis.
 * A span is defined by min and max points on the axis.
 */
public interface Projector {
	/**
	 * Projects the shape on the given axis and saves the result in axisSpan.
	 */
	void projectOnAxis(float x, float y, float z, float[] axisSpan);
}
