/*
 * Stores an axis-aligned 3D box as six public float bounds and provides ways to build, grow, clip,
 * transform, project and raycast it. Growth methods such as expandToPoint, includeBox, unionWith,
 * transformBy, sweep and the render loops only ever widen bounds. A box is therefore normally
 * reset first to the inverted MAX_VALUE state, so that the first point sets both ends. raycast and
 * transformBy work in static scratch vectors and the static quadrant array instead of allocating,
 * so these buffers are shared by every instance. Pooled boxes come from a static ObjectPool
 * through obtainPooled and copyPooled, and transformed hands back such a pooled result. Axis
 * arguments 1 and 2 select Y and Z, and any other value selects X.
 */
package com.b.e.q.geom;

import com.game.engine.math.vector.Vector3;
import com.b.e.q.transform2.Transform;
import com.b.e.q.transform2.UniformScale;

/**
 * Axis-aligned 3D bounding box with raycast, expansion, transform,
 * and shape-casting support. Uses a shared object pool.
 */
public class BoundingBox extends Primitive {

    // Outward face normals, three floats per face.
    private static final float[] FACE_NORMALS = {-1, 0, 0, 1, 0, 0, 0, -1, 0, 0, 1, 0, 0, 0, -1, 0, 0, 1};
    /**
     * Unit X, Y and Z axes, three floats each. getAxisPoints returns this shared array itself, and
     * vertexCount derives 9 / 3 = 3 from it.
     */
    private static final float[] AXES = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    // Corner indices (see extractCorner) of each face.
    private static final int[][] FACE_CORNERS = {{0, 4, 2, 6}, {5, 1, 7, 3}, {0, 1, 4, 5}, {6, 7, 2, 3}, {1, 0, 3, 2}, {4, 5, 6, 7}};
    /**
     * The no-argument constructor leaves all six fields at Java's default 0, so EMPTY is the zero
     * box: isZero and isEmpty are both true for it.
     */
    public final static BoundingBox EMPTY = new BoundingBox();

    /**
     * The static initializer runs in order, so UNIT is built after the tables above, with bounds
     * 0..1 on every axis.
     */
    public static final BoundingBox UNIT = unitBox();
    /**
     * Scratch vectors reused by raycast, which keeps it free of allocation. A hit written into
     * TEMP_HIT is overwritten by the next raycast on any box.
     */
    private static final Vector3 TEMP_HIT = new Vector3();
    private static final Vector3 TEMP_CLAMP = new Vector3();
    private static final Vector3 TEMP_A = new Vector3();
    private static final Vector3 TEMP_B = new Vector3();
    /**
     * Scratch for transformBy, holding the source box's center and half extents while they are
     * transformed.
     */
    private static final Vector3 tmpCenter = new Vector3();
    private static final Vector3 tmpHalfSize = new Vector3();
    /**
     * Per-axis slab position of the ray origin, written and read by raycast.
     */
    private static final int[] quadrant = new int[3];

    /**
     * Shared pool behind obtainPooled, copyPooled, clearPool and freeSlot, built with the argument
     * 16.
     */
    private static ObjectPool POOL = new ObjectPool(16);

    /**
     * Allocates a fresh box rather than using the pool, so the caller owns it outright.
     */
    public static BoundingBox unitBox() {
        BoundingBox box = new BoundingBox();
        box.setUnit();
        return box;
    }

    /**
     * Returns status bits for the given bounds:
     * 16 if minX is negative infinity, else 4 if any min exceeds its max,
     * 2 if any component is unbounded (MAX_VALUE), 1 if min equals max on every axis.
     */
    public static int computeOutcode(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        // Worked cases: (0,0,0,1,1,1) gives 0; (2,0,0,1,1,1) gives 4 because minX > maxX; all-zero
        // bounds give 1; a reset box gives 4 | 2 = 6, since its mins exceed its maxes and equal
        // MAX_VALUE.
        int out;
        if (minX != Float.NaN && minX != Float.NEGATIVE_INFINITY) {
            if (!(minX > maxX) && !(minY > maxY) && !(minZ > maxZ)) {
                out = 0;
            } else {
                out = 1 << 2;
            }
        } else {
            out = 1 << 4;
        }
        // This check is independent of the first branch, so bit 2 can combine with bit 4 or bit
        // 16.
        if (minX == Float.MAX_VALUE || maxX == Float.MAX_VALUE ||
                minY == Float.MAX_VALUE || maxY == Float.MAX_VALUE ||
                minZ == Float.MAX_VALUE || maxZ == Float.MAX_VALUE) {
            out |= 1 << 1;
        }
        // Bit 1 marks a box collapsed to a single point on all three axes.
        return minX == maxX && minY == maxY && minZ == maxZ ? out | 1 : out;
    }

    public static BoundingBox copyOf(BoundingBox other) {
        if (other == null) return null;
        return new BoundingBox(other);
    }

    /**
     * Copies the outward normal of face index (0..5) from FACE_NORMALS; for example, index 1
     * writes (1, 0, 0). The box's own bounds are not used.
     */
    public static void getCorner(int index, Vector3 out) {
        out.x = FACE_NORMALS[index * 3];
        out.y = FACE_NORMALS[index * 3 + 1];
        out.z = FACE_NORMALS[index * 3 + 2];
    }

    /**
     * setTo overwrites all six bounds, so whatever an acquired pooled box held before does not
     * leak into the copy.
     */
    public static BoundingBox copyPooled(BoundingBox other) {
        if (other == null) return null;
        BoundingBox box = obtainPooled();
        box.setTo(other);
        return box;
    }

    /**
     * When acquire yields nothing, a new box is handed to store, and whatever store returns is
     * cast and given out.
     */
    public static BoundingBox obtainPooled() {
        Shape stored = POOL.acquire();
        if (stored == null) {
            stored = POOL.store(new BoundingBox());
        }
        return (BoundingBox) stored;
    }

    public static BoundingBox obtain() {
        return obtainPooled();
    }

    public static void clearPool() {
        POOL.decrement();
    }

    public static void freeSlot(int slot) {
        POOL.shrink(slot);
    }

    public float minX;
    public float minY;
    public float minZ;
    public float maxX;
    public float maxY;
    public float maxZ;



    /**
     * Leaves every bound at 0, which is the zero box, not the reset state.
     */
    public BoundingBox () {
    }

    /**
     * Two-dimensional form: through setRect, Z is fixed to the thin slab 0..0.1.
     */
    public BoundingBox (float minX, float minY, float maxX, float maxY) {
        setRect(minX, minY, maxX, maxY);
    }

    public BoundingBox (float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        setBounds(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public BoundingBox (BoundingBox other) {
        minX = other.minX;
        minY = other.minY;
        minZ = other.minZ;
        maxX = other.maxX;
        maxY = other.maxY;
        maxZ = other.maxZ;
    }

    @Override
    public void reset() {

        // -3.4028235E38f is -Float.MAX_VALUE. The inverted range makes the first expandToPoint or
        // unionWith set both min and max on each axis.
        minX = minY = minZ = Float.MAX_VALUE;
        maxX = maxY = maxZ = -3.4028235E38f;
    }

	@Override
    public boolean isValid() {
        // Only minX is examined. A reset box stays invalid until something lowers minX below
        // MAX_VALUE.
        return minX != Float.MAX_VALUE;
    }

    /**
     * True when the box has no width or no height, as a reset or zero box.
     */
    public boolean isEmpty() {
        // Only X and Y are compared; a box with zero depth but positive width and height is not
        // empty.
        return maxX <= minX || maxY <= minY;
    }

    /**
     * Grows the box to also contain the given bounds.
     */
    public void includeBox(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        // Each bound is compared separately, so passing inverted bounds can widen one side without
        // the other.
        if (minX < this.minX) this.minX = minX;
        if (minY < this.minY) this.minY = minY;
        if (minZ < this.minZ) this.minZ = minZ;
        if (maxX > this.maxX) this.maxX = maxX;
        if (maxY > this.maxY) this.maxY = maxY;
        if (maxZ > this.maxZ) this.maxZ = maxZ;
    }

    @Override
    public float width() {
		return (maxX - minX);
	}

    @Override
    public float height() {
        return (maxY - minY);
    }

    public float getWidth() {
        return width();
    }

    public float getHeight() {
        return height();
    }

    public float centerX() {
        return lerpX(0.5f);
    }

    public float centerY() {
        return lerpY(0.5f);
    }

    @Override
    public float getX() {
        // Returns the center, not the minimum. getZ2 gives the Z center, while getZ further below
        // gives the depth.
        return (maxX + minX) * 0.5f;
    }

    @Override
    public float getY() {
        return (maxY + minY) * 0.5f;
    }

    @Override
    public float getZ2() {
        return (maxZ + minZ) * 0.5f;
    }

    @Override
    public float getArea() {
        // Despite the name, this is the volume, width × height × depth: for example, a 2 × 3 × 4
        // box gives 24.
        return computeVolume(maxX - minX, maxY - minY, maxZ - minZ);
    }

    public float getArea2() {
        // Footprint in X and Y only, ignoring depth.
        return width() * height();
    }

    /**
     * Ray-AABB intersection using the slab method.
     * No heap allocations. Uses TEMP_HIT and TEMP_CLAMP.
     *
     * @param ray  The ray to test
     * @param hitOut Output: intersection point (may be null if only distance needed)
     * @return Distance to intersection, Float.MAX_VALUE if miss, 0.0 if origin inside
     */
    public float raycast(Ray3D ray, Vector3 hitOut) {
        // Slab method. First each axis is classified against the box and the origin is clamped
        // onto the nearer face; then the axis whose face plane the ray reaches last is chosen;
        // finally the hit point is checked against the other two slabs.
        boolean inside = true;
        Vector3 clampedOrigin = TEMP_CLAMP;

        // quadrant per axis: 1 = below min, 0 = above max, 2 = within the slab

        // X slab
        if (ray.x < minX) {
            // clampedOrigin is TEMP_CLAMP, and only axes outside their slab are written. Axes
            // inside keep stale values, but those are never read, because the t loop skips
            // quadrant 2.
            clampedOrigin.x = minX;
            quadrant[0] = 1;
            inside = false;
        } else if (ray.x > maxX) {
            clampedOrigin.x = maxX;
            quadrant[0] = 0;
            inside = false;
        } else {
            quadrant[0] = 2;
        }

        // Y slab
        if (ray.y < minY) {
            clampedOrigin.y = minY;
            quadrant[1] = 1;
            inside = false;
        } else if (ray.y > maxY) {
            clampedOrigin.y = maxY;
            quadrant[1] = 0;
            inside = false;
        } else {
            quadrant[1] = 2;
        }

        // Z slab
        if (ray.z < minZ) {
            clampedOrigin.z = minZ;
            quadrant[2] = 1;
            inside = false;
        } else if (ray.z > maxZ) {
            clampedOrigin.z = maxZ;
            quadrant[2] = 0;
            inside = false;
        } else {
            quadrant[2] = 2;
        }

        // Ray origin is inside the box
        if (inside) {
            // An origin on or inside every slab counts as inside; boundary points included.
            if (hitOut != null) hitOut.set(ray.x, ray.y, ray.z);
            return 0.0f;
        }

        // Find the slab with maximum entry distance
        int maxT = -1;
        // Axes whose direction component is 0 are skipped, because they can never reach the
        // clamped face. If every outside axis has zero direction, maxT stays -1 and the ray
        // misses.
        float t = Float.MAX_VALUE;

        // X slab
        if (quadrant[0] != 2 && ray.dx != 0.0f) {
            // t is measured in multiples of (dx, dy, dz), so it equals a distance only for a unit
            // direction. For box [0,1]^3, origin (-1, 0.5, 0.5) and direction (1, 0, 0), this
            // gives t = (0 - -1) / 1 = 1.
            t = (clampedOrigin.x - ray.x) / ray.dx;
            maxT = 0;
        }

        // Y slab
        if (quadrant[1] != 2 && ray.dy != 0.0f) {
            float testT = (clampedOrigin.y - ray.y) / ray.dy;
            // The largest entry parameter wins, because the ray is inside the box only once it has
            // crossed every face plane it starts outside of.
            if (maxT == -1 || testT > t) {
                t = testT;
                maxT = 1;
            }
        }

        // Z slab
        if (quadrant[2] != 2 && ray.dz != 0.0f) {
            float testT = (clampedOrigin.z - ray.z) / ray.dz;
            if (maxT == -1 || testT > t) {
                t = testT;
                maxT = 2;
            }
        }

        // No valid intersection
        if (maxT == -1) return Float.MAX_VALUE;

        // Validate the hit point lies on the correct face plane
        Vector3 hit = TEMP_HIT;

        // On the chosen axis, the hit coordinate is the clamped face value itself, which avoids
        // rounding drift. Continuing the example: hit.x = 0, and y and z stay 0.5 within their
        // slabs, so 1 is returned.
        if (maxT != 0) {
            hit.x = ray.x + ray.dx * t;
            if (hit.x < minX || hit.x > maxX) return Float.MAX_VALUE;
        } else {
            hit.x = clampedOrigin.x;
        }

        if (maxT != 1) {
            hit.y = ray.y + ray.dy * t;
            if (hit.y < minY || hit.y > maxY) return Float.MAX_VALUE;
        } else {
            hit.y = clampedOrigin.y;
        }

        if (maxT != 2) {
            hit.z = ray.z + ray.dz * t;
            if (hit.z < minZ || hit.z > maxZ) return Float.MAX_VALUE;
        } else {
            hit.z = clampedOrigin.z;
        }

        // hitOut receives a copy of the point, not the TEMP_HIT vector itself.
        if (hitOut != null) hitOut.setFrom(hit);
        return t;
    }

    @Override
    public void recycle () {
        // Does not reset this box; it only calls clearPool on the shared pool.
        clearPool();
    }

    @Override
    public float[] getAxisPoints(Shape other) {
        // The same static array is returned whatever other is. Callers that change it change it
        // for every box.
        return AXES;
    }

    /**
     * Maps a world-space x to [0,1] within this AABB's x range.
     */
    public float normalizeX (float x) {
        // A zero-width range maps every x to 0. Points outside the box fall outside [0,1]: with
        // minX 0 and maxX 10, x = 15 gives 1.5.
        return minX != maxX ? (x - minX) / (maxX - minX) : 0;
    }

    /**
     * Maps a world-space y to [0,1] within this AABB's y range.
     */
    public float normalizeY (float y) {
        return minY != maxY ? (y - minY) / (maxY - minY) : 0;
    }

    public float lerpX (float factor) {
        return minX + (maxX - minX) * factor;
    }

    public float lerpY (float factor) {
        return minY + (maxY - minY) * factor;
    }

    /**
     * Expands the box to include a world-space point.
     */
    @Override
    public void expandToPoint (float vx, float vy, float vz) {
        // Each comparison stands alone, so on a reset box the first point becomes both min and max
        // on each axis.
        if (vx < minX) minX = vx;
        if (vy < minY) minY = vy;
        if (vz < minZ) minZ = vz;
        if (vx > maxX) maxX = vx;
        if (vy > maxY) maxY = vy;
        if (vz > maxZ) maxZ = vz;
    }

    public float lerpZ (float factor) {
        return minZ + (maxZ - minZ) * factor;
    }

    /**
     * Projects the box onto a given axis (nx, ny, nz) and returns the [min, max] range.
     */
    @Override
    public void projectOnAxis(float nx, float ny, float nz, float[] outMinMax) {
        // Starts from an inverted range so that the first corner sets both ends. outMinMax needs
        // at least two slots.
        outMinMax[0] = Float.MAX_VALUE;
        outMinMax[1] = -3.4028235E38f;

        // Unrolled 8 corners
        float x0 = minX * nx, y0 = minY * ny, z0 = minZ * nz;
        // Each corner's dot product is the sum of one precomputed term per axis. Mixing the min
        // and max terms covers all eight corners with six multiplications.
        float x1 = maxX * nx, y1 = maxY * ny, z1 = maxZ * nz;

        CollisionUtil.extendRange(outMinMax, x0 + y0 + z0);
        CollisionUtil.extendRange(outMinMax, x1 + y0 + z0);
        CollisionUtil.extendRange(outMinMax, x1 + y1 + z0);
        CollisionUtil.extendRange(outMinMax, x0 + y1 + z0);
        CollisionUtil.extendRange(outMinMax, x0 + y0 + z1);
        CollisionUtil.extendRange(outMinMax, x1 + y0 + z1);
        CollisionUtil.extendRange(outMinMax, x1 + y1 + z1);
        CollisionUtil.extendRange(outMinMax, x0 + y1 + z1);
    }

    @Override
    public void translate(float dx, float dy, float dz) {
        minX += dx; minY += dy; minZ += dz;
        maxX += dx; maxY += dy; maxZ += dz;
    }

    /**
     * Resizes the box along a given axis to the given size, keeping its center.
     */
    public void inflateAxis (int axis, float delta) {
        // delta is the target size, not an increment. For example, X from 1 to 3 (size 2) with
        // delta 4 gives half = 1 and the new range -1..5.
        float half = (delta - getSize(axis)) * 0.5f;
        switch (axis) {
            case 1 -> {
                minY -= half;
                maxY += half;
            }
            case 2 -> {
                minZ -= half;
                maxZ += half;
            }
            default -> {
                minX -= half;
                maxX += half;
            }
        }
    }

    public void scale(float sx, float sy, float sz) {
        // Scales about the origin, not the center, so a box away from the origin also moves.
        minX *= sx; minY *= sy; minZ *= sz;
        maxX *= sx; maxY *= sy; maxZ *= sz;
    }

    /**
     * Writes one of 20 reference points: 0-7 are the corners,
     * 8-19 are edge midpoints.
     */
    public void extractCorner (int corner, Vector3 out) {
        // The index bits choose the max side: bit 0 for X, bit 1 for Y, bit 2 for Z. Corner 6 is
        // 0b110, giving (minX, maxY, maxZ). FACE_CORNERS relies on this numbering. Any index
        // outside 0..19 leaves out unchanged.
        switch (corner) {
            case 0 -> {
                out.x = minX;
                out.y = minY;
                out.z = minZ;
            }
            case 1 -> {
                out.x = maxX;
                out.y = minY;
                out.z = minZ;
            }
            case 2 -> {
                out.x = minX;
                out.y = maxY;
                out.z = minZ;
            }
            case 3 -> {
                out.x = maxX;
                out.y = maxY;
                out.z = minZ;
            }
            case 4 -> {
                out.x = minX;
                out.y = minY;
                out.z = maxZ;
            }
            case 5 -> {
                out.x = maxX;
                out.y = minY;
                out.z = maxZ;
            }
            case 6 -> {
                out.x = minX;
                out.y = maxY;
                out.z = maxZ;
            }
            case 7 -> {
                out.x = maxX;
                out.y = maxY;
                out.z = maxZ;
            }
            // Indices 8..19 are edge midpoints: 8, 9, 16 and 17 lie on Y edges; 10, 11, 18 and 19
            // on X edges; 12..15 on Z edges.
            case 8 -> {
                out.x = minX;
                out.y = getY();
                out.z = minZ;
            }
            case 9 -> {
                out.x = maxX;
                out.y = getY();
                out.z = minZ;
            }
            case 10 -> {
                out.x = getX();
                out.y = minY;
                out.z = minZ;
            }
            case 11 -> {
                out.x = getX();
                out.y = maxY;
                out.z = minZ;
            }
            case 12 -> {
                out.x = minX;
                out.y = minY;
                out.z = getZ2();
            }
            case 13 -> {
                out.x = maxX;
                out.y = minY;
                out.z = getZ2();
            }
            case 14 -> {
                out.x = minX;
                out.y = maxY;
                out.z = getZ2();
            }
            case 15 -> {
                out.x = maxX;
                out.y = maxY;
                out.z = getZ2();
            }
            case 16 -> {
                out.x = minX;
                out.y = getY();
                out.z = maxZ;
            }
            case 17 -> {
                out.x = maxX;
                out.y = getY();
                out.z = maxZ;
            }
            case 18 -> {
                out.x = getX();
                out.y = minY;
                out.z = maxZ;
            }
            case 19 -> {
                out.x = getX();
                out.y = maxY;
                out.z = maxZ;
            }
        }
    }

    /**
     * Sets each bound to the given fraction of another box's extent.
     */
    public void setLerped (BoundingBox from, float xFactor, float yFactor, float zFactor,
                           float uFactor, float vFactor, float wFactor) {
        // Factors are fractions of from's extent. With from X 0..10, xFactor 0.25 and uFactor 0.75
        // give 2.5..7.5.
        minX = from.lerpX(xFactor);
        minY = from.lerpY(yFactor);
        minZ = from.lerpZ(zFactor);
        maxX = from.lerpX(uFactor);
        maxY = from.lerpY(vFactor);
        maxZ = from.lerpZ(wFactor);
    }

    public void setLerpedBox (BoundingBox from, BoundingBox to) {
        // to is read as a box in from's normalized space: to X 0.5..1 inside from X 0..10 gives
        // 5..10.
        minX = from.lerpX(to.minX);
        minY = from.lerpY(to.minY);
        minZ = from.lerpZ(to.minZ);
        maxX = from.lerpX(to.maxX);
        maxY = from.lerpY(to.maxY);
        maxZ = from.lerpZ(to.maxZ);
    }

    public void setRelative(BoundingBox from, BoundingBox to) {
        setLerpedBox(from, to);
    }

    public void getCenter (Vector3 outCenter) {
        outCenter.x = (minX + maxX) * 0.5f;
        outCenter.y = (minY + maxY) * 0.5f;
        outCenter.z = (minZ + maxZ) * 0.5f;
    }

    public float getSize (int axis) {
        // Any axis other than 1 or 2 measures X.
        return (axis == 1 ? maxY : axis == 2 ? maxZ : maxX) - (axis == 1 ? minY : axis == 2 ? minZ : minX);
    }

    public float getMin (int axis) {
        return axis == 1 ? minY : (axis == 2 ? minZ : minX);
    }

    public void getHalfSize (Vector3 outHalfSize) {
        outHalfSize.x = (maxX - minX) * 0.5f;
        outHalfSize.y = (maxY - minY) * 0.5f;
        outHalfSize.z = (maxZ - minZ) * 0.5f;
    }

    public void negate () {
        // Mirrors the X and Y ranges through the origin, swapping min and max so that min stays
        // the lower end. Z is left as it is.
        float tempMinX = minX, tempMinY = minY;
        minX = -maxX;
        maxX = -tempMinX;
        minY = -maxY;
        maxY = -tempMinY;
    }

    @Override
    public int vertexCount() {
        // Always 3, the number of triples in AXES.
        return AXES.length/3;
    }

    public float getMax (int axis) {
        return axis == 1 ? maxY : (axis == 2 ? maxZ : maxX);
    }

    @Override
    public void getBounds (Sphere3D out) {
        // Sphere3D.setFromBox derives the sphere from this box.
        out.setFromBox(this);
    }

    public float getMinX () {
        return minX;
    }
    public float getMinY () {
        return minY;
    }
    public float getMinZ () {
        return minZ;
    }
    public float getMaxX () {
        return maxX;
    }

    @Override
    public float getZ() {
        // Returns the depth, unlike getX and getY, which return the center.
        return maxZ - minZ;
    }

    @Override
    public void setFromShape(Shape o) {
        // Only another BoundingBox is copied directly; every other shape goes to the superclass.
        if (o instanceof BoundingBox) setTo((BoundingBox) o);
        else super.setFromShape(o);
    }

    public void setFromViewport(Rect2D r) {
        // A viewport rectangle becomes a thin slab from z = 0 to 0.1, as with setRect.
        setBounds(r.x, r.y, 0f, r.x + r.width, r.y + r.height, 0.1f);
    }

    @Override
    public void interpolateFrom(Shape r, BoundingBox from, BoundingBox to) {
        // r must be a BoundingBox2, or the cast throws. Its X and Y are mapped from the frame of
        // from into the frame of to, and Z is untouched.
        BoundingBox2 other = (BoundingBox2) r;
        float xScale = to.width() / from.width();
        float yScale = to.height() / from.height();

        // Example: from X 0..10 and to X 0..20 give xScale 2, so other.minX 5 maps to 0 + 5 × 2 =
        // 10. A zero-width from divides by zero.
        this.minX = to.minX + (other.minX - from.minX) * xScale;
        this.minY = to.minY + (other.minY - from.minY) * yScale;
        this.maxX = to.minX + (other.maxX - from.minX) * xScale;
        this.maxY = to.minY + (other.maxY - from.minY) * yScale;
    }

    public void setMin(int axis, float value) {
        if (axis == 1) minY = value;
        else if (axis == 2) minZ = value;
        else minX = value;
    }

    public void setMax(int axis, float value) {
        if (axis == 1) maxY = value;
        else if (axis == 2) maxZ = value;
        else maxX = value;
    }

    public void setFromSphere(Sphere3D sphere) {
        // Grows rather than overwrites, so this yields exactly the sphere's cube only when the box
        // was reset first.
        inflateBy(sphere.x, sphere.y, sphere.z, sphere.radius);
    }

    /**
     * Sets this box to include itself and a sphere.
     */
    public void inflateBy (float cx, float cy, float cz, float r) {
        includeBox(cx - r, cy - r, cz - r, cx + r, cy + r, cz + r);
    }

    public void setRect (float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.minY = minY;
        // The 0..0.1 Z slab gives flat rectangles a nonzero depth.
        this.minZ = 0f;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = 0.1f;
    }

    public void setBounds (float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    @Override
    public void applyTransform(Transform t) {
        // The UniformScale path is taken first and uses one scale factor on all axes.
        if (t instanceof UniformScale) {
            applyScaleOffset((UniformScale) t);
            return;
        }

        // Components 0 to 2 are per-axis offsets, and the scale components are per-axis factors.
        // Example: X 1..2 with offset 10 and scale 3 becomes 13..16.
        float ox = t.getComponent(0);
        float oy = t.getComponent(1);
        float oz = t.getComponent(2);
        float sx = t.getScaleComponent(0);
        float sy = t.getScaleComponent(1);
        float sz = t.getScaleComponent(2);

        minX = ox + minX * sx;
        maxX = ox + maxX * sx;
        minY = oy + minY * sy;
        maxY = oy + maxY * sy;
        minZ = oz + minZ * sz;
        maxZ = oz + maxZ * sz;
    }

    public void applyScaleOffset (UniformScale t) {
        float scale = t.scale;
        // Each bound becomes offset plus bound × scale; for example, scale 2 with tx 5 turns X
        // 1..3 into 7..11.
        minX = t.tx + minX * scale;
        maxX = t.tx + maxX * scale;
        minY = t.ty + minY * scale;
        maxY = t.ty + maxY * scale;
        minZ = t.tz + minZ * scale;
        maxZ = t.tz + maxZ * scale;
    }

    /**
     * Grows this box to contain the given box after applying the transform.
     */
    public void transformBy (BoundingBox a, Transform t) {
        int flags = t.getDirtyFlags();
        // Dirty flags of 0 take the plain union path, with no transform applied.
        if (flags == 0) {
            unionWith(a);
            return;
        }

        // Static scratch: the transform runs on the center and half size, not on the eight
        // corners.
        Vector3 c = tmpCenter;
        Vector3 h = tmpHalfSize;
        a.getCenter(c);
        a.getHalfSize(h);

        // The center is moved through transformVector with the second argument 1.
        t.transformVector(c, 1);

        // Flags 2 and 4 also affect the extents
        if ((flags & 6) != 0) {
            // Half extents are scaled only when flag bit 2 or 4 is set; the mask 6 covers both.
            t.scaleVector(h);
        }

        // The transformed box is merged in rather than assigned, so existing bounds remain.
        expandToPoint(c.x - h.x, c.y - h.y, c.z - h.z);
        expandToPoint(c.x + h.x, c.y + h.y, c.z + h.z);
    }

    public void sweep(Vector3 from, Vector3 to, Vector3 tan1, float radiusAllias) {        // Compute travel direction
        // Three Vector3 temps are taken here and released together by releaseTemps(3) at the end.
        // accumulateCorners takes and releases its own single temp in between, so the counts stay
        // balanced.
        Vector3 dir = Vector3.obtainTemp();
        Vector3 right = Vector3.obtainTemp();
        Vector3 up = Vector3.obtainTemp();
        dir.setDifference(to, from);
        dir.normalize();

        // up is the normalized tan1, later scaled to the radius, so the length of tan1 does not
        // affect the result.
        up.setFrom(tan1);
        up.normalize();

        // Build right vector (perpendicular to both dir and up)
        right.setCrossProduct(dir, tan1);
        // right is perpendicular to both the travel direction and tan1. It is built from tan1
        // before either vector is rescaled, and setLength then fixes its length to the radius.
        right.setLength(radiusAllias);
        up.setLength(radiusAllias);

        // Expand by swept circle at each endpoint
        accumulateCorners (from, right, up);
        // Corners at both endpoints cover the whole swept quad, since the box is convex.
        accumulateCorners(to, right, up);

        Vector3.releaseTemps(3);
    }

    public void enclose(Vector3 from, Vector3 to, Vector3 up, float thickness) {
        sweep(from, to, up, thickness);
    }

    private final void accumulateCorners (Vector3 center, Vector3 right, Vector3 up) {
        // Adds center ± right ± up: four points, each pushed into the box through
        // expandToPointVec.
        Vector3 corner = Vector3.obtainTemp();

        // Four corners of the swept quad
        corner.setDifference(center, right);
        corner.setDifference(corner, up);
        expandToPointVec(corner);

        corner.setSum(center, right);
        corner.setDifference(corner, up);
        expandToPointVec(corner);

        corner.setDifference(center, right);
        corner.setSum(corner, up);
        expandToPointVec(corner);

        corner.setSum(center, right);
        corner.setSum(corner, up);
        expandToPointVec(corner);

        Vector3.releaseTemp();
    }

    /**
     * Assumes componentCount is 2 or 3.
     */
    @Override
    public void renderShorts (short[] indices, short[] vertices, int indexOffset, int end,
                              int componentCount, int stride) {
        for (int i = indexOffset; i < end; i++) {
            // With null indices, vertex i is read directly; otherwise indices[i] is read. Example:
            // stride 3 and index 4 give base 12.
            int base = (indices == null ? i : indices[i]) * stride;
            float x = vertices[base], y = vertices[base + 1];
            // With fewer than three components, vertices lie on the z = 0 plane.
            float z = componentCount >= 3 ? vertices[base + 2] : 0f;
            expandToPoint(x, y, z);
        }
    }

    @Override
    public void renderBytes (short[] indices, byte[] vertices, int indexOffset, int end,
                             int componentCount, int stride) {
        for (int i = indexOffset; i < end; i++) {
            int base = (indices == null ? i : indices[i]) * stride;
            float x = vertices[base], y = vertices[base + 1];
            float z = componentCount >= 3 ? vertices[base + 2] : 0f;
            expandToPoint(x, y, z);
        }
    }

    @Override
    public void renderInts (short[] indices, int[] vertices, int indexOffset, int end,
                            int componentCount, int stride) {
        // 16.16 fixed point
        final float inv = 1.5258789e-05f;

        for (int i = indexOffset; i < end; i++) {
            int base = (indices == null ? i : indices[i]) * stride;
            // 1.5258789e-05 is 1/65536, so a raw 65536 reads as 1.0 in 16.16 fixed point.
            float x = vertices[base] * inv, y = vertices[base + 1] * inv;
            float z = componentCount >= 3 ? vertices[base + 2] * inv : 0f;
            expandToPoint(x, y, z);
        }
    }

    @Override
    public boolean containsShape(Shape bounds) {
        if (bounds instanceof BoundingBox) {
            // For another box, this calls intersectWith, which clips this box in place and returns
            // whether the two overlapped.
            return intersectWith((BoundingBox) bounds);
        }
        return super.containsShape(bounds);
    }

    @Override
    public void unionWith(Shape o) {
        // Other shape types leave the box unchanged. A sphere is merged through setFromSphere.
        if (o instanceof BoundingBox) unionWith((BoundingBox) o);
        else if (o instanceof Sphere3D) setFromSphere((Sphere3D) o);
    }

    public void unionWith (BoundingBox a) {
        if (a.minX < minX) minX = a.minX;
        if (a.minY < minY) minY = a.minY;
        if (a.minZ < minZ) minZ = a.minZ;
        if (a.maxX > maxX) maxX = a.maxX;
        if (a.maxY > maxY) maxY = a.maxY;
        if (a.maxZ > maxZ) maxZ = a.maxZ;
    }

    /**
     * Returns true if this box overlaps the given box.
     */
    public boolean overlaps (BoundingBox a) {
        // The comparisons are strict, so boxes that only touch count as overlapping: maxX 1
        // against a.minX 1 returns true.
        return !(minX > a.maxX || maxX < a.minX || minY > a.maxY || maxY < a.minY || minZ > a.maxZ || maxZ < a.minZ);
    }

    public boolean equalsBox (BoundingBox a) {
        // Exact float comparison with no tolerance.
        return minX == a.minX && minY == a.minY && minZ == a.minZ && maxX == a.maxX && maxY == a.maxY && maxZ == a.maxZ;
    }

    public boolean sameAs(BoundingBox a) {
        return equalsBox(a);
    }

    public int getOutcode () {
        return computeOutcode(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Intersects this box with the given box, modifying it in place.
     */
    public boolean intersectWith (BoundingBox a) {
        // A disjoint box returns false and leaves this box unchanged. On overlap, each bound is
        // clipped to the tighter of the two.
        if (!overlaps(a)) return false;
        minX = minX > a.minX ? minX : a.minX;
        minY = minY > a.minY ? minY : a.minY;
        minZ = minZ > a.minZ ? minZ : a.minZ;
        maxX = maxX < a.maxX ? maxX : a.maxX;
        maxY = maxY < a.maxY ? maxY : a.maxY;
        maxZ = maxZ < a.maxZ ? maxZ : a.maxZ;
        return true;
    }

    public void setZero () {
        // The zero box, not the reset state; isValid is true for it.
        minX = minY = minZ = maxX = maxY = maxZ = 0;
    }

    public boolean isZero() {
        return minX == 0 && minY == 0 && minZ == 0 && maxX == 0 && maxY == 0 && maxZ == 0;
    }

    public boolean isUnit () {
        // Exact comparison against the 0..1 box that setUnit produces.
        return minX == 0 && minY == 0 && minZ == 0 && maxX == 1f && maxY == 1f && maxZ == 1f;
    }

    public void setUnit () {
        setBounds(0f, 0f, 0f, 1f, 1f, 1f);
    }

    public float computeVolume(float w, float h, float d) {
        // Also used by getArea to turn width, height and depth into a volume.
        return w * h * d;
    }

    public void setFromRect (BoundingBox2 aabb) {
        minX = aabb.minX;
        minY = aabb.minY;
        // Only X and Y come from the 2D box; Z becomes the 0..0.1 slab.
        minZ = 0f;
        maxX = aabb.maxX;
        maxY = aabb.maxY;
        maxZ = 0.1f;
    }

    @Override
    public Shape transformed(Transform t) {
        Shape3D copy;
        // With flag 4 set the result is a k-DOP instead of a box
        if ((t.getDirtyFlags() & 4) != 0) {
            // With flag 4, the result is a pooled k-DOP built from this box and then transformed,
            // instead of a box.
            PooledKdop8 kdop = PooledKdop8.obtain();
            kdop.setFromFrustum(this);
            kdop.applyTransform(t);
            copy = kdop;
        } else {
            // Either way, the result comes from a pool and this box is not modified.
            BoundingBox box = BoundingBox.copyPooled(this);
            copy = box;
            box.applyTransform(t);
        }
        return copy;
    }

    public void setTo (BoundingBox b) {
        // Copies every bound, so the previous contents of this box do not matter.
        minX = b.minX;
        minY = b.minY;
        minZ = b.minZ;
        maxX = b.maxX;
        maxY = b.maxY;
        maxZ = b.maxZ;
    }

    @Override
    public Object copy() {
        // Unlike copyPooled, this allocates a new box outside the pool.
        return new BoundingBox(this);
    }
}
