/*
 * Represents an axis-aligned rectangle by four public bounds and supplies the rectangle operations
 * the collision code calls: growing to cover points, rectangles, circles and other shapes,
 * separation offsets, projection onto an axis, and conversion to a corner array and a bounding
 * circle. Temporary boxes come from a shared ObjectPool. obtain, fromRect and pooledCopy take the
 * next slot, and releasePool or recycle hand back the most recent one, so releases must mirror
 * acquisitions in reverse order. There are two distinct empty states. reset stores sentinels that
 * any first input overwrites, while the all-zero state comes from the default constructor or
 * reset3 and is what isEmpty tests.
 */
package com.b.e.q.geom;

import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector3;

public class BoundingBox2 extends Shape2D implements Proportional {
    /**
     * Shared output of getVertices. Each call on any box rewrites it, so a caller must finish
     * reading it before the next call.
     */
    private static final float[] CORNER_BUFFER = new float[8];
    /**
     * Unit edge normals (0,-1), (1,0), (0,1), (-1,0), one per edge in the corner order toArray
     * writes: bottom, right, top, left. getAxisPoints returns this array itself, so it must not be
     * written to.
     */
    static final float[] NORMALS = new float[]{0.0F, -1.0F, 1.0F, 0.0F, 0.0F, 1.0F, -1.0F, 0.0F};
    /**
     * Corners of the square from -1 to 1, in the same order as toArray. The static block builds
     * UNIT_SHAPE from them.
     */
    private static final float[] UNIT_CORNERS = new float[]{-1.0F, -1.0F, 1.0F, -1.0F, 1.0F, 1.0F, -1.0F, 1.0F};
    private static final Polygon2D UNIT_SHAPE;
    /**
     * Stack of reusable boxes. Only obtain stores into it; releasePool, recycle and trimPool move
     * its cursor back.
     */
    private static ObjectPool POOL;
    private static final Vector3 TMP_A;
    private static final Vector3 TMP_B;
    private static final Vector3 TMP_C;
    /**
     * Bounds are expected to satisfy min <= max. reset breaks this on purpose with sentinels, and
     * isValid checks minX alone to detect that state.
     */
    public float minX;
    public float minY;
    public float maxX;
    public float maxY;

    public BoundingBox2() {
    }

    public BoundingBox2(float minX, float minY, float maxX, float maxY) {
        this.set(minX, minY, maxX, maxY);
    }

    public BoundingBox2(BoundingBox2 box) {
        this.minX = box.minX;
        this.minY = box.minY;
        this.maxX = box.maxX;
        this.maxY = box.maxY;
    }

    /**
     * Unlike the pooled helpers, this returns a new instance, or null for null input.
     */
    public static BoundingBox2 copyOf(BoundingBox2 box2) {
        return box2 == null ? null : new BoundingBox2(box2);
    }

    /**
     * Moves the pool cursor back depth slots at once, for callers that obtained several boxes and
     * release them together.
     */
    public static void trimPool(int depth) {
        POOL.shrink(depth);
    }

    // Writes the offset from the point to the nearest edge or corner of the box; false if the point lies inside.
    public static boolean computeSeparation(Vector3 point, BoundingBox2 box, Vector3 result) {
        // Each flag names the side of the box the point is on. The comparisons are strict, so a
        // coordinate equal to a bound counts as inside on that axis. Example: box [0,2]x[0,2] and
        // point (5,0): only isRight holds, so the result is (2-5, 0) = (-3,0).
        boolean isRight = box.maxX < point.x;
        boolean isLeft = point.x < box.minX;
        boolean isAbove = box.maxY < point.y;
        boolean isBelow = point.y < box.minY;
        // Corner cases are tested first, so a point off two sides gets the vector to the corner.
        // Point (3,-1) against the same box gives (2-3, 0-(-1)) = (-1,1).
        if (isBelow && isRight) {
            result.x = box.maxX - point.x;
            result.y = box.minY - point.y;
        } else if (isRight && isAbove) {
            result.x = box.maxX - point.x;
            result.y = box.maxY - point.y;
        } else if (isAbove && isLeft) {
            result.x = box.minX - point.x;
            result.y = box.maxY - point.y;
        } else if (isLeft && isBelow) {
            result.x = box.minX - point.x;
            result.y = box.minY - point.y;
        } else if (isRight) {
            result.x = box.maxX - point.x;
            result.y = 0.0F;
        } else if (isLeft) {
            result.x = box.minX - point.x;
            result.y = 0.0F;
        } else if (isAbove) {
            result.x = 0.0F;
            result.y = box.maxY - point.y;
        } else {
            if (!isBelow) {
                return false;
            }

            result.x = 0.0F;
            result.y = box.minY - point.y;
        }

        // z is always cleared because the box is flat.
        result.z = 0.0F;
        return true;
    }

    public static BoundingBox2 fromRect(BoundingBox rect) {
        // The returned box is pooled. Release it with releasePool or recycle, in reverse order of
        // acquisition.
        BoundingBox2 box2 = obtain();
        box2.setFromBox(rect);
        return box2;
    }

    public static BoundingBox2 pooledCopy(BoundingBox2 other) {
        BoundingBox2 result = obtain();
        result.assignFrom(other);
        return result;
    }

    public static BoundingBox2 obtain() {
        // acquire returns null for a slot that was never filled. A new box is then stored in that
        // slot so later acquisitions reuse it. A reused box keeps its old bounds, so callers set
        // all four fields.
        BoundingBox2 box2 = (BoundingBox2) POOL.acquire();
        return box2 == null ? (BoundingBox2) POOL.store(new BoundingBox2()) : box2;
    }

    public static void releasePool() {
        // Gives back whichever box was obtained last, not a particular instance.
        POOL.decrement();
    }

    public static BoundingBox2 obtainTemp() {
        return obtain();
    }

    public static void releaseTemp() {
        releasePool();
    }

    public final float lerpX(float t) {
        // t = 0 gives minX and t = 1 gives maxX; t outside [0,1] extrapolates. Example: range
        // [2,6] with t = 0.25 gives 3.
        return this.minX + (this.maxX - this.minX) * t;
    }

    public final float centerX() {
        return (this.minX + this.maxX) * 0.5F;
    }

    public final float centerY() {
        return (this.minY + this.maxY) * 0.5F;
    }

    public final float lerpY(float t) {
        return this.minY + (this.maxY - this.minY) * t;
    }

    public final boolean isEmpty() {
        // True only for the all-zero state. A reset box, or a zero-size box elsewhere such as
        // (1,1,1,1), returns false.
        return this.minX == 0.0F && this.minY == 0.0F && this.maxX == 0.0F && this.maxY == 0.0F;
    }

    public void reset3() {
        this.minX = 0.0F;
        this.minY = 0.0F;
        this.maxX = 0.0F;
        this.maxY = 0.0F;
    }

    public void negate() {
        // The old mins are saved because they are overwritten before the new maxes are computed.
        // Min and max swap roles so the order still holds, e.g. [1,3] becomes [-3,-1].
        float minX = this.minX;
        float minY = this.minY;
        this.minX = -this.maxX;
        this.maxX = -minX;
        this.minY = -this.maxY;
        this.maxY = -minY;
    }

    public final boolean equalsRect(float minX, float minY, float maxX, float maxY) {
        return this.minX == minX && this.minY == minY && this.maxX == maxX && this.maxY == maxY;
    }

    public final void scaleXY(float x, float y) {
        // Scales about the origin, not the centre. The factors are taken as non-negative, since a
        // negative one would put min above max.
        this.minX *= x;
        this.minY *= y;
        this.maxX *= x;
        this.maxY *= y;
    }

    public final void scale(float x, float y) {
        scaleXY(x, y);
    }

    /**
     * z is ignored.
     */
    public void translate(float x, float y, float z) {
        this.minX += x;
        this.minY += y;
        this.maxX += x;
        this.maxY += y;
    }

    public final void scaleAround(float sx, float sy) {
        // The centre is read once, before any field changes, because centerX reads the fields
        // being rewritten. Example: [0,4] with sx = 0.5 has centre 2 and becomes [1,3].
        float cx = this.centerX();
        float cy = this.centerY();
        this.minX = cx + (this.minX - cx) * sx;
        this.minY = cy + (this.minY - cy) * sy;
        this.maxX = cx + (this.maxX - cx) * sx;
        this.maxY = cy + (this.maxY - cy) * sy;
    }

    public final boolean sameAs(BoundingBox2 other) {
        return this.minX == other.minX && this.minY == other.minY && this.maxX == other.maxX && this.maxY == other.maxY;
    }

    public final void assignFrom(BoundingBox2 other) {
        this.minX = other.minX;
        this.minY = other.minY;
        this.maxX = other.maxX;
        this.maxY = other.maxY;
    }

    /**
     * True when other lies inside this box.
     */
    public final boolean covers(BoundingBox2 other) {
        // Inclusive on every edge, so two equal boxes cover each other.
        return other.minX >= this.minX && other.minY >= this.minY && other.maxX <= this.maxX && other.maxY <= this.maxY;
    }

    public final void copyFrom(BoundingBox2 other) {
        assignFrom(other);
    }

    public final void setSorted(float x1, float y1, float x2, float y2) {
        // Orders each axis independently, so the arguments can be any two opposite corners.
        // Example: (5,1,2,4) gives minX 2, minY 1, maxX 5, maxY 4.
        if (x1 < x2) {
            if (y1 < y2) {
                this.set(x1, y1, x2, y2);
            } else {
                this.set(x1, y2, x2, y1);
            }
        } else if (y1 < y2) {
            this.set(x2, y1, x1, y2);
        } else {
            this.set(x2, y2, x1, y1);
        }

    }

    public final void setCorners(float x1, float y1, float x2, float y2) {
        setSorted(x1, y1, x2, y2);
    }

    public final void includeRect(float x1, float y1, float x2, float y2) {
        // (x1,y1) is taken as the low corner and (x2,y2) as the high one. Each bound moves only
        // outward, so the box never shrinks. After reset, the first call takes the rectangle
        // itself, because any value below Float.MAX_VALUE beats the sentinels.
        if (x1 < this.minX) {
            this.minX = x1;
        }

        if (y1 < this.minY) {
            this.minY = y1;
        }

        if (x2 > this.maxX) {
            this.maxX = x2;
        }

        if (y2 > this.maxY) {
            this.maxY = y2;
        }

    }

    public final void includeCircle(float x, float y, float radius) {
        this.includeRect(x - radius, y - radius, x + radius, y + radius);
    }

    public final void includeBox(BoundingBox2 other) {
        if (other.minX < this.minX) {
            this.minX = other.minX;
        }

        if (other.minY < this.minY) {
            this.minY = other.minY;
        }

        if (other.maxX > this.maxX) {
            this.maxX = other.maxX;
        }

        if (other.maxY > this.maxY) {
            this.maxY = other.maxY;
        }

    }

    public final void expandTo(float x, float y) {
        // Unlike includeRect, one point can move both a min and a max. That is what lets a reset
        // box collapse to the first point given.
        if (x < this.minX) {
            this.minX = x;
        }

        if (y < this.minY) {
            this.minY = y;
        }

        if (x > this.maxX) {
            this.maxX = x;
        }

        if (y > this.maxY) {
            this.maxY = y;
        }

    }

    public final void set(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public final void setFromBox(BoundingBox box) {
        this.minX = box.minX;
        this.minY = box.minY;
        this.maxX = box.maxX;
        this.maxY = box.maxY;
    }

    public final float getAspectX() {
        // Float division: a zero height gives infinity, or NaN when the width is also zero.
        return this.width() / this.height();
    }

    public final float getAspectY() {
        return this.height() / this.width();
    }

    public final float area() {
        return this.width() * this.height();
    }

    public final float width() {
        return this.maxX - this.minX;
    }

    public final float height() {
        return this.maxY - this.minY;
    }

    public final void reset() {
        // Sentinel state: min at the largest float and max at the lowest, so the first point or
        // rectangle included replaces all four bounds. Width and height are negative until then.
        this.minX = Float.MAX_VALUE;
        this.minY = Float.MAX_VALUE;
        this.maxX = -3.4028235E38F;
        this.maxY = -3.4028235E38F;
    }

    public final boolean isValid() {
        // Checking minX alone works because every expand method lowers minX once it receives an x
        // below Float.MAX_VALUE.
        return this.minX != Float.MAX_VALUE;
    }

    public Object copy() {
        // Allocates a fresh box outside the pool.
        return new BoundingBox2(this);
    }

    public Shape transformed(Transform t) {
        Shape2D result;
        // When bit 4 of the dirty flags is set, the result is a pooled Polygon2D filled from this
        // box. Otherwise it is a pooled copy of the box, whose applyTransform reads only bits 2
        // and 1. Either way the result is pooled and never this box.
        if ((t.getDirtyFlags() & 4) != 0) {
            Polygon2D polygon = Polygon2D.obtain();
            result = polygon;
            polygon.setFromShape(this);
        } else {
            result = pooledCopy(this);
        }

        result.applyTransform(t);
        return result;
    }

    public int vertexCount() {
        return 4;
    }

    public void projectOnAxis(float x, float y, float z, float[] result) {
        // Starts from an empty interval, then passes the dot product of each of the four corners
        // with (x,y) to CollisionUtil.extendRange. result[0] thus tracks the low end and result[1]
        // the high end; z is ignored.
        result[0] = Float.MAX_VALUE;
        result[1] = -3.4028235E38F;
        CollisionUtil.extendRange(result, this.minX * x + this.minY * y);
        CollisionUtil.extendRange(result, this.maxX * x + this.minY * y);
        CollisionUtil.extendRange(result, this.maxX * x + this.maxY * y);
        CollisionUtil.extendRange(result, this.minX * x + this.maxY * y);
    }

    public final void setFromShape(Shape shape) {
        // A box is copied directly; any other shape goes to the inherited setFromShape.
        if (shape instanceof BoundingBox2) {
            this.assignFrom((BoundingBox2) shape);
        } else {
            super.setFromShape(shape);
        }

    }

    public final void expandToPoint(float x, float y, float z) {
        if (x < this.minX) {
            this.minX = x;
        }

        if (y < this.minY) {
            this.minY = y;
        }

        if (x > this.maxX) {
            this.maxX = x;
        }

        if (y > this.maxY) {
            this.maxY = y;
        }

    }

    public void expandToPoints(float[] points, int offset, int vertexCount) {
        // offset and vertexCount count vertices, not floats. Example: offset 1 with 2 vertices
        // reads floats 2 to 5. The array must hold at least (offset + vertexCount) * 2 floats.
        int i = offset * 2;
        int len = i + vertexCount * 2;

        while (i < len) {
            float x = points[i++];
            float y = points[i++];
            if (x < this.minX) {
                this.minX = x;
            }

            if (y < this.minY) {
                this.minY = y;
            }

            if (x > this.maxX) {
                this.maxX = x;
            }

            if (y > this.maxY) {
                this.maxY = y;
            }
        }

    }

    // Writes the offset from this box to the nearest edge or corner of the other box; false if they overlap.
    public boolean separationTo(BoundingBox2 other, Vector3 result) {
        // The flags describe where this box lies relative to other; for example, isRight means
        // this box is entirely to its right. Touching edges count as overlap. Example: this
        // [0,2]x[0,2] and other [5,6]x[0,2]: only isLeft holds, so the result is (5-2, 0) = (3,0).
        boolean isRight = other.maxX < this.minX;
        boolean isLeft = this.maxX < other.minX;
        boolean isAbove = other.maxY < this.minY;
        boolean isBelow = this.maxY < other.minY;
        if (isBelow && isRight) {
            result.x = other.maxX - this.minX;
            result.y = other.minY - this.maxY;
        } else if (isRight && isAbove) {
            result.x = other.maxX - this.minX;
            result.y = other.maxY - this.minY;
        } else if (isAbove && isLeft) {
            result.x = other.minX - this.maxX;
            result.y = other.maxY - this.minY;
        } else if (isLeft && isBelow) {
            result.x = other.minX - this.maxX;
            result.y = other.minY - this.maxY;
        } else if (isRight) {
            result.x = other.maxX - this.minX;
            result.y = 0.0F;
        } else if (isLeft) {
            result.x = other.minX - this.maxX;
            result.y = 0.0F;
        } else if (isAbove) {
            result.x = 0.0F;
            result.y = other.maxY - this.minY;
        } else {
            if (!isBelow) {
                return false;
            }

            result.x = 0.0F;
            result.y = other.minY - this.maxY;
        }

        result.z = 0.0F;
        return true;
    }

    public final float[] toArray(float[] values) {
        if (values == null) {
            // A null argument gets a new 8-float array. A supplied array needs at least 8 slots.
            values = new float[8];
        }

        // Writes the corners (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY), which is the edge
        // order NORMALS assumes. Each value goes into the two corners that share it.
        float value = this.minX;
        values[0] = value;
        values[6] = value;
        value = this.minY;
        values[1] = value;
        values[3] = value;
        value = this.maxX;
        values[2] = value;
        values[4] = value;
        value = this.maxY;
        values[5] = value;
        values[7] = value;
        return values;
    }

    public final void unionWith(Shape shape) {
        // Shapes other than these three leave the box unchanged.
        if (shape instanceof BoundingBox2) {
            this.includeBox((BoundingBox2) shape);
        } else if (shape instanceof Circle) {
            this.expandByCircle((Circle) shape);
        } else if (shape instanceof Polygon2D) {
            Polygon2D poly2D = (Polygon2D) shape;
            this.expandToPoints(poly2D.getVertices(), 0, poly2D.vertexCount2());
        }

    }

    public final void expandByCircle(Circle circle) {
        this.includeCircle(circle.x, circle.y, circle.radius);
    }

    public void applyTransform(Transform t) {
        // Scale is applied before translation, so the offset itself is not scaled. Flag bits other
        // than 2 and 1 are ignored.
        if ((t.getDirtyFlags() & 2) != 0) {
            this.scaleXY(t.getScaleComponent(0), t.getScaleComponent(1));
        }

        if ((t.getDirtyFlags() & 1) != 0) {
            this.translate(t.getComponent(0), t.getComponent(1), t.getComponent(2));
        }

    }

    public float[] getAxisPoints(Shape shape) {
        // The same four axes are returned whatever the other shape is, because a box's edges are
        // always axis-aligned.
        return NORMALS;
    }

    public void getBounds(Sphere3D result) {
        // Builds the circle through all four corners. Example: a 6 by 8 box gives half sizes 3 and
        // 4, so the radius is 5.
        float halfWidth = (this.maxX - this.minX) / 2.0F;
        float halfHeight = (this.maxY - this.minY) / 2.0F;
        result.x = this.minX + halfWidth;
        result.y = this.minY + halfHeight;
        result.z = 0.0F;
        result.radius = (float) Math.sqrt(halfWidth * halfWidth + halfHeight * halfHeight);
    }

    public void expandBox(BoundingBox2 box2) {
        // Grows the argument, not this box.
        box2.includeBox(this);
    }

    public final void interpolateFrom(Shape otherSrc, BoundingBox src, BoundingBox dst) {
        // Maps other from the src frame into the dst frame, axis by axis. Example: src x-range
        // [0,10] and dst [100,120] give w = 2, so other.minX 5 lands at 110. otherSrc must be a
        // BoundingBox2 or the cast throws, and a zero-width src yields infinite or NaN bounds.
        BoundingBox2 other = (BoundingBox2) otherSrc;
        float w = dst.width() / src.width();
        float h = dst.height() / src.height();
        this.minX = dst.minX + (other.minX - src.minX) * w;
        this.minY = dst.minY + (other.minY - src.minY) * h;
        this.maxX = dst.minX + (other.maxX - src.minX) * w;
        this.maxY = dst.minY + (other.maxY - src.minY) * h;
    }

    public float[] getVertices() {
        // Returns the shared CORNER_BUFFER, not a new array.
        return this.toArray(CORNER_BUFFER);
    }

    public int vertexCount2() {
        return 4;
    }

    public void recycle() {
        // Gives back the most recently obtained box, whichever it is, so recycle calls must run in
        // reverse order of obtain.
        releasePool();
    }

    static {
        // UNIT_SHAPE is built from UNIT_CORNERS, and getEdgeNormals is called on it once, at class
        // load.
        UNIT_SHAPE = new Polygon2D(UNIT_CORNERS);
        POOL = new ObjectPool(8);
        TMP_A = new Vector3();
        TMP_B = new Vector3();
        TMP_C = new Vector3();
        UNIT_SHAPE.getEdgeNormals();
    }
}
