/*
 * Tests rays against triangles and picks the nearest one in indexed or unindexed lists and strips
 * stored in byte, short, float or 16.16 fixed-point int arrays. pickTriangles decodes each vertex
 * with readVertex into three rotating scratch vectors, passes each triangle to intersectTriangle
 * and keeps the smallest distance, optionally with its hit point and a normal. The flip methods
 * reverse triangle winding, which decides the side intersectTriangle treats as the front. All
 * scratch vectors are static, so every call overwrites the same shared state.
 */
package com.b.e.q.geom;

import com.util.array.PrimitiveArrays;
import com.game.engine.math.vector.Vector3;

public class TriangleUtil {
    /**
     * Scratch vectors for intersectTriangle and for the ray copied in pickTriangles; each call
     * overwrites them.
     */
    private static final Vector3 tmpP = new Vector3();
    private static final Vector3 tmpT = new Vector3();
    private static final Vector3 tmpDir = new Vector3();
    private static final Vector3 tmpOrigin = new Vector3();
    /**
     * Three vertex slots that pickTriangles rotates through, so a strip reads each vertex only
     * once.
     */
    private static final Vector3[] triangleVerts = new Vector3[3];
    private static final Vector3 tmpEdge1 = new Vector3();
    private static final Vector3 tmpQ = new Vector3();
    private static final Vector3 tmpEdge2 = new Vector3();

    static {
        for (int i = 0; i < triangleVerts.length; i++) {
            triangleVerts[i] = new Vector3();
        }
    }

    /**
     * Ray/triangle intersection; triangles seen from the back are not hit.
     * @return Distance along the direction, or {@link Float#MAX_VALUE} if there is no hit.
     */
    public static float intersectTriangle(Vector3 v0, Vector3 v1, Vector3 v2, Vector3 origin, Vector3 direction, Vector3 hitPoint) {
        Vector3 edge1 = tmpEdge1;
        edge1.setDifference(v1, v0);
        Vector3 edge2 = tmpEdge2;
        edge2.setDifference(v2, v0);
        Vector3 q = tmpQ;
        q.setCrossOf(direction, edge2);
        // det is negative when the triangle faces away from the ray and near zero when the ray
        // runs parallel to its plane; both count as misses.
        float det = edge1.dot(q);
        if (det < 1e-06F) {
            return Float.MAX_VALUE;
        }
        Vector3 p = tmpP;
        p.setDifference(origin, v0);
        // u and v stay unscaled and are checked against det instead of 0 to 1, so the division
        // happens only once a hit is certain.
        float u = p.dot(q);
        if (!(u < 0.0F) && !(u > det)) {
            Vector3 t = tmpT;
            t.setCrossOf(p, edge1);
            float v = direction.dot(t);
            // v must be non-negative and u plus v at most det, which keeps the point inside the
            // triangle.
            if (!(v < 0.0F) && !(u + v > det)) {
                float dist = edge2.dot(t);
                // A negative value means the triangle lies behind the ray origin.
                if (dist < 0.0F) {
                    return Float.MAX_VALUE;
                }
                // Example: det 2, u 0.5, v 0.5 and dist 4 give distance 2 and weights 0.25 and
                // 0.25; distance is in lengths of direction, so it is the true distance only for a
                // unit direction.
                float inverseDet = 1.0F / det;
                float distance = dist * inverseDet;
                float scaledU = u * inverseDet;
                float scaledV = v * inverseDet;
                if (hitPoint != null) {
                    // The hit point is v0 plus scaledU times edge1 plus scaledV times edge2.
                    hitPoint.setFrom(v0);
                    hitPoint.addScaled(edge1, scaledU);
                    hitPoint.addScaled(edge2, scaledV);
                }
                return distance;
            }
        }
        return Float.MAX_VALUE;
    }

    /**
     * Picks the nearest triangle hit by the ray. Types: 0 bytes, 1 shorts,
     * 4 floats, 66 ints in 16.16 fixed point. With {@code firstIndices},
     * each entry is the vertex count of a triangle strip.
     */
    public static float pickTriangles(short[] indices, short[] firstIndices, Object positions, int indexCount, int type,
            int dimensions, int posStride, Object normals, Ray3D ray, Vector3 tempA, Vector3 tempB) {
        // With fewer than three dimensions, z is set to 0 and only two values per vertex are read.
        boolean is3D = dimensions >= 3;
        ray.getOrigin(tmpOrigin);
        ray.getDirection(tmpDir);
        // A count of -1 is derived from the strip count, else from a third of the indices, else
        // from the vertex data; for example, 9 floats with posStride 3 give one triangle.
        if (indexCount == -1) {
            if (firstIndices != null) {
                indexCount = firstIndices.length;
            } else if (indices != null) {
                indexCount = indices.length / 3;
            }
        }

        byte[] bytePoints = null;
        short[] shortPoints = null;
        float[] floatPoints = null;
        int[] intPoints = null;
        if (type == 0) {
            bytePoints = (byte[]) positions;
            if (indexCount == -1) {
                indexCount = bytePoints.length / posStride / 3;
            }
        } else if (type == 1) {
            shortPoints = (short[]) positions;
            if (indexCount == -1) {
                indexCount = shortPoints.length / posStride / 3;
            }
        } else if (type == 4) {
            floatPoints = (float[]) positions;
            if (indexCount == -1) {
                indexCount = floatPoints.length / posStride / 3;
            }
        } else if (type == 66) {
            intPoints = (int[]) positions;
            if (indexCount == -1) {
                indexCount = intPoints.length / posStride / 3;
            }
        }

        float nearest = Float.MAX_VALUE;
        int cursor = 0;
        // Without firstIndices, each outer pass is one triangle of three consecutive entries; with
        // it, an entry n gives n minus 2 triangles, so a 5-vertex strip gives 3.
        int triangleCount = 1;
        for (int strip = 0; strip < indexCount; strip++) {
            if (firstIndices != null) {
                triangleCount = firstIndices[strip] - 2;
            }
            int first = cursor;
            int second = cursor + 1;
            int next = second + 1;
            if (indices != null) {
                first = indices[cursor];
                second = indices[second];
            }
            // The first two vertices of a strip go into slots 1 and 2, and slot 0 takes the third.
            readVertex(triangleVerts[1], type, bytePoints, shortPoints, floatPoints, intPoints, first * posStride, is3D);
            readVertex(triangleVerts[2], type, bytePoints, shortPoints, floatPoints, intPoints, second * posStride, is3D);
            cursor = next;

            int firstSlot = 1;
            int secondSlot = 2;
            int thirdSlot = 0;
            for (int triangle = 0; triangle < triangleCount; triangle++) {
                int following = cursor + 1;
                int vertex = cursor;
                if (indices != null) {
                    vertex = indices[cursor];
                }
                int offset = vertex * posStride;
                readVertex(triangleVerts[thirdSlot], type, bytePoints, shortPoints, floatPoints, intPoints, offset, is3D);

                // every other strip triangle has the opposite winding
                Vector3 vertexB;
                Vector3 vertexC;
                if ((triangle & 1) == 0) {
                    vertexB = triangleVerts[secondSlot];
                    vertexC = triangleVerts[thirdSlot];
                } else {
                    vertexB = triangleVerts[thirdSlot];
                    vertexC = triangleVerts[secondSlot];
                }
                // tempA receives only the hit point of the nearest triangle, so it matches the
                // returned distance.
                float distance = intersectTriangle(triangleVerts[firstSlot], vertexB, vertexC, tmpOrigin, tmpDir, null);
                if (distance < nearest) {
                    if (tempA != null) {
                        intersectTriangle(triangleVerts[firstSlot], vertexB, vertexC, tmpOrigin, tmpDir, tempA);
                    }
                    // The normal is read for the newest vertex at the same element offset as its
                    // position, so normals must share the position layout; a non-byte array is
                    // cast to short[].
                    if (tempB != null && normals != null) {
                        if (normals instanceof byte[]) {
                            tempB.readNormalizedBytes((byte[]) normals, offset);
                        } else {
                            tempB.readNormalizedShorts((short[]) normals, offset);
                        }
                    }
                    nearest = distance;
                }
                cursor = following;
                // Example: after triangle a,b,c in slots 1,2,0, b and c become first and second
                // and slot 1 takes d, so triangle 1 is tested as b,d,c with the same facing.
                int previousFirst = firstSlot;
                firstSlot = secondSlot;
                secondSlot = thirdSlot;
                thirdSlot = previousFirst;
            }
        }
        // Float.MAX_VALUE when nothing was hit; tempA and tempB are then left unchanged.
        return nearest;
    }

    /**
     * Reads one vertex; unknown types leave the target unchanged.
     */
    private static void readVertex(Vector3 target, int type, byte[] bytePoints, short[] shortPoints,
            float[] floatPoints, int[] intPoints, int offset, boolean is3D) {
        if (type == 0) {
            // Byte and short values become floats without scaling.
            target.set(bytePoints[offset], bytePoints[offset + 1], is3D ? bytePoints[offset + 2] : 0.0F);
        } else if (type == 1) {
            target.set(shortPoints[offset], shortPoints[offset + 1], is3D ? shortPoints[offset + 2] : 0.0F);
        } else if (type == 4) {
            target.set(floatPoints[offset], floatPoints[offset + 1], is3D ? floatPoints[offset + 2] : 0.0F);
        } else if (type == 66) {
            // 16.16 fixed point
            target.set(intPoints[offset] * 1.5258789e-05F, intPoints[offset + 1] * 1.5258789e-05F,
                    is3D ? intPoints[offset + 2] * 1.5258789e-05F : 0.0F);
        }
    }

    /**
     * Swaps the first two indices of every triangle.
     */
    public static void flipWinding(short[] indices) {
        int length = indices.length;
        // Expects whole triples; a single leftover index makes next run past the end.
        for (int i = 0; i < length; i += 3) {
            short first = indices[i];
            int next = i + 1;
            // Swapping the first two turns a,b,c into b,a,c, which reverses the side
            // intersectTriangle treats as the front.
            indices[i] = indices[next];
            indices[next] = first;
        }
    }

    public static void flipWindingAndNormals(short[] indices, float[] normals) {
        flipWinding(indices);
        // Negating normals keeps them on the new front side; with null normals only the indices
        // are flipped.
        if (normals != null) {
            PrimitiveArrays.negateFloats(normals, 0, normals.length);
        }
    }

    public static void flipWindingWithData(short[] indices, float[] normals) {
        flipWindingAndNormals(indices, normals);
    }
}
