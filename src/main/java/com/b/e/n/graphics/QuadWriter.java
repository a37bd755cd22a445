package com.b.e.n.graphics;

/**
 * Receives textured triangles as corner positions with their texture coordinates.
 */
public interface QuadWriter 
{
	/**
	 * Adds one triangle: three corners, each given as x, y, u, v.
	 */
	public void setQuad(float x1, float y1, float u1, float v1, float x2, float y2, float u2, float v2, float x3, float y3, float u3, float v3);
}
