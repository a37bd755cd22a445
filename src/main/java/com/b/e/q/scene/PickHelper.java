package com.b.e.q.scene;

import com.util.array.ObjectList;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.BoundingBox2;
import com.b.e.q.geom.ContactCache;
import com.b.e.q.geom.Intersection;
import com.b.e.q.geom.Ray3D;
import com.game.engine.math.vector.Vector3;
import com.b.e.q.transform2.Matrix4;
import com.b.e.q.transform2.SimpleTransform;
import com.b.e.q.transform2.Transform;
import com.core.util.ValueSink;

public class PickHelper {
    /**
     * The nesting depth is limited by this array: each non-identity nested call takes one slot,
     * and slot 0 holds the base ray.
     */
    private static final Ray3D[] scratchPoints = new Ray3D[16];
    /**
     * Shared static state, so these helpers must not be used from more than one thread at a time.
     */
    private static int activeDepth;
    private static final SimpleTransform scratchGeometry = new Matrix4();
    private static final float[] scratchFloats = new float[4];

    static  {
        for (int i = 0; i < scratchPoints.length; i++) {
            scratchPoints[i] = new Ray3D();
        }
    }

    /**
     * Finds the pickable whose shape is largest along the given axis.
     * Entries that are not pickable are skipped and not counted.
     * @return Index of that entry, or -1 if none was found.
     */
    public static int findBestIndex(ObjectList list, int axis) {
        int count = list.size();
        int seen = 0;
        int index = 0;
        float largest = 0.0F;
        int best = -1;
        // The loop visits every entry of the list once; non-pickable entries are skipped and not
        // counted.
        while (index < count) {
            Object entry = list.get(index);
            if (entry instanceof Pickable) {
                BoundingBox shape = ((Pickable) entry).getPickShape();
                if (shape != null) {
                    float size = shape.getSize(axis);
                    // Strict comparison keeps the first of equal sizes, and a size of 0 or below
                    // never wins.
                    if (size > largest) {
                        best = index;
                        largest = size;
                    }
                }
                seen++;
            }
            index++;
        }
        return best;
    }

    /**
     * Attaches a rectangle; a width or height of {@link Float#MAX_VALUE} stays unbounded.
     */
    public static void addRect(Pickable pickable, float x, float y, float width, float height) {
        BoundingBox box = BoundingBox.obtainPooled();
        // MAX_VALUE is kept as is, so adding x to it cannot turn an unbounded edge into a finite
        // one.
        float right = width == Float.MAX_VALUE ? Float.MAX_VALUE : width + x;
        float bottom = height != Float.MAX_VALUE ? y + height : Float.MAX_VALUE;
        box.setRect(x, y, right, bottom);
        pickable.attachShape(box);
        // The pooled box is released after the call, so attachShape must copy it rather than keep
        // it.
        BoundingBox.clearPool();
    }

    /**
     * Sets the pick area of a screen.
     */
    public static void apply(Pickable pickable, int x, int y, int width, int height) {
        addRect(pickable, x, y, width, height);
    }

    public static void setSize(Pickable pickable, float x, float y, float width, float height) {
        addRect(pickable, x, y, width, height);
    }

    public static void addShape(Pickable pickable, BoundingBox2 rect) {
        BoundingBox box = BoundingBox.obtainPooled();
        box.setFromRect(rect);
        pickable.attachShape(box);
        BoundingBox.clearPool();
    }

    /**
     * Picks with the ray moved into the local space of the given transform.
     * Nested calls reuse the outermost ray.
     */
    public static void renderWithTransform(Pickable pickable, Transform transform, Ray3D ray, ValueSink sink) {
        boolean identity = transform == null || transform.isIdentity();

        boolean pushedBase;
        if (activeDepth == 0) {
            // Only the outermost call stores the caller's ray; nested calls start again from that
            // base ray rather than from their parent's local ray.
            scratchPoints[0].copyFrom(ray);
            activeDepth++;
            pushedBase = true;
        } else {
            pushedBase = false;
        }

        Ray3D localRay;
        if (identity) {
            localRay = scratchPoints[0];
        } else {
            localRay = scratchPoints[activeDepth++];
            localRay.copyFrom(scratchPoints[0]);
            SimpleTransform inverse = scratchGeometry;
            inverse.setTransform(transform);
            // The inverse moves the world ray into local space; for example, a transform that
            // shifts by +5 in x moves the ray by −5.
            inverse.negate();
            localRay.applyTransform(inverse);
        }

        pickable.pick(localRay, sink);
        if (!identity) {
            // The depth is unwound in reverse order of the pushes, so the slots can be reused by
            // the next sibling call.
            activeDepth--;
        }
        if (pushedBase) {
            activeDepth--;
        }
    }

    public static void renderEntity(Pickable pickable, Vector3 point, float distance, ValueSink sink, int flags) {
        if (pickable.isActive()) {
            if (sink instanceof ContactCache) {
                float[] values = scratchFloats;
                // Slot 0 holds the distance; for an Intersection, slots 1 to 3 also hold the hit
                // point.
                values[0] = distance;
                if (sink instanceof Intersection) {
                    point.writeTo(values, 1);
                }
                ((ContactCache) sink).insertCandidate(pickable, values);
            } else {
                sink.store(pickable);
            }
        }
    }

    /**
     * Size along the axis of the largest pickable, or 0 if there is none.
     */
    public static float getValueAt(ObjectList list, int axis) {
        int best = findBestIndex(list, axis);
        if (best != -1) {
            // getPickShape is not null here, since findBestIndex only returns entries that had a
            // shape.
            return ((Pickable) list.get(best)).getPickShape().getSize(axis);
        }
        return 0.0F;
    }

    /**
     * Sum of the sizes along the axis of all pickables with a shape.
     */
    public static float sumValues(ObjectList list, int axis) {
        int count = list.size();
        int seen = 0;
        int index = 0;
        float total = 0.0F;
        while (index < count) {
            Object entry = list.get(index);
            if (entry instanceof Pickable) {
                BoundingBox shape = ((Pickable) entry).getPickShape();
                if (shape != null) {
                    // Pickables without a shape are counted but add nothing to the sum.
                    total += shape.getSize(axis);
                }
                seen++;
            }
            index++;
        }
        return total;
    }
}
