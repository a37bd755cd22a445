/*
 * Base for solid shapes with three floats per vertex. containmentType calls
 * Preconditions.throwUnimplemented and returns 0 if that call returns.
 */
package com.b.e.q.geom;

import com.app.log.Preconditions;

public abstract class Shape3D extends Shape {
    public int containmentType(float width, float height, float depth, float offset) {
        Preconditions.throwUnimplemented("GeometricShape3D", "getContainmentType");
        return 0;
    }

    protected final int vertexStride() {
        return 3;
    }
}
