/*
 * Represents an axis-aligned box by its min and max corners and measures how close a ray passes to
 * it. distanceTo reduces the box to a segment along its normalized diagonal through its center and
 * hands that to clampedDistance, which returns the squared ray-to-segment distance.
 * distanceToPoints repeats this over packed float records and takes the square root of only the
 * smallest result. All of these work through static scratch vectors and one static scratch box, so
 * each call overwrites the intermediate values of the previous call, including closestOnRay and
 * closestOnAxis.
 */
package com.b.e.q.geom;

import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector3;

public class Aabb extends Shape3D {
    /**
     * Corner coordinates. Nothing here keeps min below max, and applyTransform does not reorder
     * them afterward, which is why width, height and getZ take absolute differences.
     */
    public float minX;
    public float minY;
    public float minZ;
    public float maxX;
    public float maxY;
    public float maxZ;
    /**
     * Static scratch vectors for distanceTo and clampedDistance; every call, on any instance,
     * shares and overwrites them.
     */
    private static final Vector3 scratchCenter = new Vector3();
    private static final Vector3 scratchNormal = new Vector3();
    private static final Vector3 scratchOffset = new Vector3();
    private static final Vector3 scratchHalf = new Vector3();
    /**
     * Each clampedDistance call fills these with the closest point on the ray and on the segment;
     * read them before the next call.
     */
    private static final Vector3 closestOnRay = new Vector3();
    private static final Vector3 closestOnAxis = new Vector3();
    /**
     * Reused by distanceToPoints for every record instead of allocating a box per record.
     */
    private static final Aabb scratchAabb = new Aabb();

    public Aabb() {
    }

    public Aabb(Aabb other) {
        this.copyFrom(other);
    }

    /**
     * Squared distance between a ray and the segment of half length axisParam
     * around center along axis; the closest points are kept in closestOnRay
     * and closestOnAxis.
     */
    static float clampedDistance(Vector3 origin, Vector3 direction, Vector3 center, Vector3 axis, float axisParam) {
        float dx = origin.x - center.x;
        float dy = origin.y - center.y;
        float dz = origin.z - center.z;
        // With unit vectors, negDot is minus the cosine between direction and axis, so det below
        // is 1 - cos², the squared sine of the angle between them.
        float negDot = -(direction.x * axis.x + direction.y * axis.y + direction.z * axis.z);
        float rayProj = direction.x * dx + direction.y * dy + direction.z * dz;
        float negAxisProj = -(axis.x * dx + axis.y * dy + axis.z * dz);
        float distSq = dx * dx + dy * dy + dz * dz;
        float det = Math.abs(1.0F - negDot * negDot);
        float result;
        float rayParam;
        // Near-parallel lines, with det under 1e-6, make the two-line solution unstable, so they
        // go to the parallel branch at the end.
        if (det >= 1e-06F) {
            // s0 and s1 are the unnormalized ray and segment parameters of the closest points of
            // the two infinite lines. Comparing s0 with 0 and s1 with ±axisParam*det picks which
            // clamp applies: the ray start, a segment end, or neither.
            float s0 = negDot * negAxisProj - rayProj;
            float s1 = negDot * rayProj - negAxisProj;
            float extDet = axisParam * det;
            float partial;
            if (!(s0 >= 0.0F)) {
                float clamped;
                float lower;
                if (s1 <= -extDet) {
                    // When s1 is at or below -axisParam*det, the segment end at -axisParam is used
                    // and the best ray parameter for it is found. If that parameter is not
                    // positive, the ray origin is used instead, and the segment parameter is
                    // re-clamped to the origin's projection.
                    rayParam = -(-negDot * axisParam + rayProj);
                    if (rayParam > 0.0F) {
                        axisParam = -axisParam;
                        partial = -rayParam * rayParam + (negAxisProj * 2.0F + axisParam) * axisParam;
                        result = partial + distSq;
                    } else {
                        clamped = -negAxisProj;
                        lower = -axisParam;
                        if (!(clamped < lower)) {
                            if (!(clamped > axisParam)) {
                                axisParam = clamped;
                            }
                        } else {
                            axisParam = lower;
                        }
                        result = (negAxisProj * 2.0F + axisParam) * axisParam + distSq;
                        rayParam = 0.0F;
                    }
                } else if (s1 <= extDet) {
                    clamped = -negAxisProj;
                    lower = -axisParam;
                    if (!(clamped < lower)) {
                        if (!(clamped > axisParam)) {
                            axisParam = clamped;
                        }
                    } else {
                        axisParam = lower;
                    }
                    result = (negAxisProj * 2.0F + axisParam) * axisParam + distSq;
                    rayParam = 0.0F;
                } else {
                    rayParam = -(negDot * axisParam + rayProj);
                    if (rayParam > 0.0F) {
                        partial = -rayParam * rayParam + (axisParam + negAxisProj * 2.0F) * axisParam;
                        result = partial + distSq;
                    } else {
                        clamped = -negAxisProj;
                        lower = -axisParam;
                        if (!(clamped < lower)) {
                            if (!(clamped > axisParam)) {
                                axisParam = clamped;
                            }
                        } else {
                            axisParam = lower;
                        }
                        result = (negAxisProj * 2.0F + axisParam) * axisParam + distSq;
                        rayParam = 0.0F;
                    }
                }
            } else if (s1 >= -extDet) {
                if (s1 <= extDet) {
                    // Both parameters lie inside their ranges, so dividing by det gives the
                    // unclamped closest points. Example: direction (1,0,0) and axis (0,1,0) give
                    // negDot 0 and det 1, so the parameters equal s0 and s1.
                    float invDet = 1.0F / det;
                    rayParam = s0 * invDet;
                    axisParam = s1 * invDet;
                    result = (negDot * axisParam + rayParam + rayProj * 2.0F) * rayParam + (negDot * rayParam + axisParam + negAxisProj * 2.0F) * axisParam + distSq;
                } else {
                    rayParam = -(negDot * axisParam + rayProj);
                    if (rayParam > 0.0F) {
                        partial = -rayParam * rayParam + (axisParam + negAxisProj * 2.0F) * axisParam;
                        result = partial + distSq;
                    } else {
                        result = (axisParam + negAxisProj * 2.0F) * axisParam + distSq;
                        rayParam = 0.0F;
                    }
                }
            } else {
                axisParam = -axisParam;
                rayParam = -(negDot * axisParam + rayProj);
                if (!(rayParam > 0.0F)) {
                    result = (negAxisProj * 2.0F + axisParam) * axisParam + distSq;
                    rayParam = 0.0F;
                } else {
                    partial = -rayParam * rayParam + (negAxisProj * 2.0F + axisParam) * axisParam;
                    result = partial + distSq;
                }
            }
        } else {
            // ray and axis are parallel
            if (negDot > 0.0F ? rayProj > 0.0F : !(rayProj > 0.0F)) {
                axisParam = -axisParam;
            }
            rayParam = -(negDot * axisParam + rayProj);
            if (rayParam > 0.0F) {
                result = distSq + (-rayParam * rayParam + (negAxisProj * 2.0F + axisParam) * axisParam);
            } else {
                result = (negAxisProj * 2.0F + axisParam) * axisParam + distSq;
                rayParam = 0.0F;
            }
        }

        Vector3 rayPoint = closestOnRay;
        rayPoint.set(origin);
        rayPoint.addScaled(direction, rayParam);
        Vector3 axisPoint = closestOnAxis;
        axisPoint.set(center);
        axisPoint.addScaled(axis, axisParam);
        // Rounding can leave the expanded quadratic slightly negative, so the squared distance is
        // floored at zero.
        return result < 0.0F ? 0.0F : result;
    }

    /**
     * padding is stride-2, the gap after each x,y pair. Trace with stride 3 and dimensions 3:
     * index 0 reads minX=data[0], minY=data[1], maxX=data[3], maxY=data[4], minZ=data[5-3]=data[2]
     * and maxZ=data[5], then index moves to 6. With stride 2 and dimensions 2, each record is four
     * floats: minX, minY, maxX, maxY.
     */
    public static float distanceToPoints(float[] data, int count, int dimensions, int stride, Ray3D ray) {
        Aabb box = scratchAabb;
        int padding = stride - 2;
        // In 2D the shared scratch box gets flat z bounds once; the loop never changes them.
        if (dimensions == 2) {
            box.minZ = 0.0F;
            box.maxZ = 0.0F;
        }

        int index = 0;
        float minDistance = Float.MAX_VALUE;

        for(int i = 0; i < count; ++i) {
            int next = index + 1;
            box.minX = data[index];
            box.minY = data[next];
            int maxStart = next + 1 + padding;
            int afterMaxX = maxStart + 1;
            box.maxX = data[maxStart];
            int afterMaxY = afterMaxX + 1;
            box.maxY = data[afterMaxX];
            if(dimensions == 3) {
                box.minZ = data[afterMaxY - stride];
                box.maxZ = data[afterMaxY];
            }

            index = afterMaxY + padding;
            float distance = box.distanceTo(ray);
            if(distance < minDistance) {
                minDistance = distance;
            }
        }

        // A count of 0 leaves minDistance untouched, so Float.MAX_VALUE is returned with no square
        // root. Otherwise the squared distances from distanceTo are compared, and only the
        // smallest is rooted.
        if(minDistance == Float.MAX_VALUE) {
            return Float.MAX_VALUE;
        } else {
            return (float)Math.sqrt((double)minDistance);
        }
    }

    /**
     * Returns the squared distance from the ray to the box's diagonal segment. half is the unit
     * diagonal direction, halfLength is half of what extentLength returns, and the segment is
     * centered on the box center; the ray's position becomes the origin and its normalized
     * direction the line direction.
     */
    public float distanceTo(Ray3D ray) {
        Vector3 half = scratchHalf;
        float halfLength = this.extentLength(half) * 0.5F;
        Vector3 origin = scratchCenter;
        origin.set(ray.x, ray.y, ray.z);
        Vector3 normal = scratchNormal;
        ray.normalizeInto(normal);
        Vector3 center = scratchOffset;
        this.centerInto(center);
        return clampedDistance(origin, normal, center, half, halfLength);
    }

    public void copyFrom(Aabb other) {
        this.minX = other.minX;
        this.minY = other.minY;
        this.minZ = other.minZ;
        this.maxX = other.maxX;
        this.maxY = other.maxY;
        this.maxZ = other.maxZ;
    }

    @Override
    public void applyTransform(Transform matrix) {
    	// Maps only the two stored corners through the matrix, one after the other in the same
    	// temp vector, and releases that single temp at the end.
    	Vector3 point = Vector3.obtainTemp();
        point.x = this.minX;
        point.y = this.minY;
        point.z = this.minZ;
        matrix.transformVector(point, 1);
        this.minX = point.x;
        this.minY = point.y;
        this.minZ = point.z;
        point.x = this.maxX;
        point.y = this.maxY;
        point.z = this.maxZ;
        matrix.transformVector(point, 1);
        this.maxX = point.x;
        this.maxY = point.y;
        this.maxZ = point.z;
        Vector3.releaseTemp();
    }

    public void centerInto(Vector3 out) {
        out.set((this.minX + this.maxX) * 0.5F, (this.minY + this.maxY) * 0.5F, (this.minZ + this.maxZ) * 0.5F);
    }

    public final float diagonalLength() {
        return Vector3.length(this.maxX - this.minX, this.maxY - this.minY, this.maxZ - this.minZ);
    }

    /**
     * Writes the size vector into out, normalizes out in place, and returns what normalize
     * returns.
     */
    public float extentLength(Vector3 out) {
        out.set(this.maxX - this.minX, this.maxY - this.minY, this.maxZ - this.minZ);
        return out.normalize();
    }

    @Override
    public void translate(float x, float y, float z) {
        this.minX += x;
        this.minY += y;
        this.minZ += z;
        this.maxX += x;
        this.maxY += y;
        this.maxZ += z;
    }

    @Override
    public void getBounds(Sphere3D sphere) {
        // Example: a box from (0,0,0) to (2,2,2) gives center (1,1,1) and radius half of sqrt(12),
        // about 1.732, so the sphere touches every corner.
        sphere.set((this.minX + this.maxX) * 0.5F, (this.minY + this.maxY) * 0.5F, (this.minZ + this.maxZ) * 0.5F, this.diagonalLength() * 0.5F);
    }

    @Override
    public float width() {
        return Math.abs(this.maxX - this.minX);
    }

    @Override
    public float height() {
        return Math.abs(this.maxY - this.minY);
    }

    @Override
    public float getZ() {
        return Math.abs(this.maxZ - this.minZ);
    }

    @Override
    public Object copy() {
        return new Aabb(this);
    }
}
