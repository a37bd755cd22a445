/*
 * Abstract three-dimensional shape base extended by Sphere3D; it declares no members.
 */
package com.b.e.q.geom;

public abstract class Volume extends Shape3D {
}
