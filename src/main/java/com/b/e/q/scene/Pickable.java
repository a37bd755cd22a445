package com.b.e.q.scene;

import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Ray3D;
import com.core.util.ValueSink;

/**
 * An object that can be hit-tested against a ray.
 */
public interface Pickable {
    /**
     * Called for every pickable offered to a PickInvalidator.
     */
    void invalidate();
    boolean isActive();
    /**
     * The ray passed in is in the pickable's local space when called through PickHelper.
     */
    void pick(Ray3D ray, ValueSink selection);
    void attachShape(BoundingBox shape);
    BoundingBox getPickShape();
}
