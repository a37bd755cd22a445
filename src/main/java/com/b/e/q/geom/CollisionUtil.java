/*
 * Collects static helpers for the geometry package: a per-point overlap measure between two
 * projectors, and lookup tables that map small integer codes to arities, groups and a paired
 * reverse code. It also has a factory that picks a shape from a type and kind, and a range widener
 * used while projecting. separationDistance and extendRange work with projectOnAxis
 * implementations, which fill a two-slot min/max array. The scratch range array is static and
 * shared between calls.
 */
package com.b.e.q.geom;

import com.b.e.numeric.MathUtils;
import com.b.e.q.pool.Recyclable;
import com.b.e.q.transform.IdentityTransform;
import com.game.engine.math.vector.Vector3;

public class CollisionUtil {
    static final Recyclable DEFAULT_MATERIAL;
    static final IdentityTransform DEFAULT_LAYOUT;
    private static final float[] scratch = new float[3];

    public CollisionUtil() {
    }

    /**
     * Returns the smallest overlap of the two projections over all given points,
     * or 0 as soon as one point shows the projected ranges apart.
     */
    public static float separationDistance(Projector first, float[] points, int count, int dimensions, Projector second, Vector3 closest) {
        // points holds count records of dimensions floats each, and 2D records get z = 0. With a
        // count of 0 the loop is skipped and Float.MAX_VALUE is returned.
        int end = count * dimensions;
        float[] range = scratch;
        float minDistance = Float.MAX_VALUE;
        int index = 0;
        while (index < end) {
            float x = points[index++];
            float y = points[index++];
            float z;
            if (dimensions == 2) {
                z = 0.0F;
            } else {
                z = points[index++];
            }

            first.projectOnAxis(x, y, z, range);
            // Both projections write into the same scratch array, so the first result must be
            // copied out before the second call overwrites it.
            float firstMin = range[0];
            float firstMax = range[1];
            second.projectOnAxis(x, y, z, range);
            float secondMin = range[0];
            // gapA compares first's min with second's max, and gapB compares second's min with
            // first's max. A positive gap means the ranges are apart.
            float gapA = firstMin - range[1];
            float gapB = secondMin - firstMax;
            if (gapA > 0.0F || gapB > 0.0F) {
                return 0.0F;
            }

            float penetration;
            // Example: first [0,4] and second [3,6] give gapA -6 and gapB -1, so penetration is 1,
            // the smaller overlap. A gap of exactly 0 counts as touching, and the other gap is
            // used.
            if (gapA < 0.0F && gapB < 0.0F) {
                penetration = -Math.max(gapA, gapB);
            } else if (gapA < 0.0F) {
                penetration = -gapA;
            } else {
                penetration = -gapB;
            }

            if (penetration < minDistance) {
                // closest may be null; when given, it receives the point with the smallest
                // penetration so far.
                if (closest != null) {
                    closest.x = x;
                    closest.y = y;
                    closest.z = z;
                }

                minDistance = penetration;
            }
        }

        return minDistance;
    }

    /**
     * Odd codes 1 to 17 except 11 map to 2, codes 10, 11, 18 and 19 map to 1, and every other code
     * maps to 0.
     */
    public static final int arityOfCode(int code) {
        int result;
        switch(code) {
        case 1:
        case 3:
        case 5:
        case 7:
        case 9:
        case 13:
        case 15:
        case 17:
            result = 2;
            break;
        case 2:
        case 4:
        case 6:
        case 8:
        case 12:
        case 14:
        case 16:
        default:
            result = 0;
            break;
        case 10:
        case 11:
        case 18:
        case 19:
            result = 1;
        }

        return result;
    }

    /**
     * Only kind 4 produces a shape: type 0 gives a Sphere3D, type 1 a BoundingBox, and types 3 and
     * 4 a ViewFrustum. Any other type or kind returns null.
     */
    public static Shape createShape(int type, int kind) {
        Object shape;
        switch(type) {
        case 0:
            shape = null;
            if(kind == 4) {
                shape = new Sphere3D();
            }
            break;
        case 1:
            shape = null;
            if(kind == 4) {
                shape = new BoundingBox();
            }
            break;
        case 2:
        default:
            shape = null;
            break;
        case 3:
            shape = null;
            if(kind == 4) {
                shape = new ViewFrustum();
            }
        	break;
        case 4:
        	shape = null;
            if(kind == 4) {
				shape = new ViewFrustum();
			}
        	break;
        }

        return ((Shape)shape);
    }

    /**
     * range[0] is the running minimum and range[1] the maximum. Starting them at +MAX and -MAX
     * makes the first value set both.
     */
    public static void extendRange(float[] range, float value) {
        if(value < range[0]) {
            range[0] = value;
        }

        if(value > range[1]) {
            range[1] = value;
        }

    }

    /**
     * Same form as arityOfCode with a different table: 2, 3, 6, 7, 11, 14, 15 and 19 give 2; 8, 9,
     * 16 and 17 give 1; the rest give 0.
     */
    public static final int arityOfKind(int code) {
        int result;
        switch(code) {
        case 2:
        case 3:
        case 6:
        case 7:
        case 11:
        case 14:
        case 15:
        case 19:
            result = 2;
            break;
        case 4:
        case 5:
        case 10:
        case 12:
        case 13:
        case 18:
        default:
            result = 0;
            break;
        case 8:
        case 9:
        case 16:
        case 17:
            result = 1;
        }

        return result;
    }

    /**
     * Group 0 uses the arityOfCode table and group 1 the arityOfKind table. Any other group
     * returns groupOfCode instead of an arity.
     */
    public static final int arityOfCodeKind(int group, int code) {
        int result;
        if(group == 0) {
            result = arityOfCode(code);
        } else if(group == 1) {
            result = arityOfKind(code);
        } else {
            result = groupOfCode(code);
        }

        return result;
    }

    /**
     * Codes 4 to 7 and 16 to 19 give 2, codes 12 to 15 give 1, and everything else, including 8 to
     * 11, gives 0.
     */
    public static final int groupOfCode(int code) {
        int result;
        switch(code) {
        case 4:
        case 5:
        case 6:
        case 7:
            result = 2;
            break;
        case 8:
        case 9:
        case 10:
        case 11:
        default:
            result = 0;
            break;
        case 12:
        case 13:
        case 14:
        case 15:
            result = 1;
            break;
        case 16:
        case 17:
        case 18:
        case 19:
            result = 2;
        }

        return result;
    }

    /**
     * Pairs codes so that applying it twice returns the start for 0 to 19. Codes 1 to 7 map to 6
     * down to 0; 8 and 17, 9 and 16, 10 and 19, 11 and 18, 12 and 15, and 13 and 14 swap. 0 and
     * any code outside the table give 7.
     */
    public static int reverseCode(int code) {
        int result;
        switch(code) {
        case 1:
            result = 6;
            break;
        case 2:
            result = 5;
            break;
        case 3:
            result = 4;
            break;
        case 4:
            result = 3;
            break;
        case 5:
            result = 2;
            break;
        case 6:
            result = 1;
            break;
        case 7:
            result = 0;
            break;
        case 8:
            result = 17;
            break;
        case 9:
            result = 16;
            break;
        case 10:
            result = 19;
            break;
        case 11:
            result = 18;
            break;
        case 12:
            result = 15;
            break;
        case 13:
            result = 14;
            break;
        case 14:
            result = 13;
            break;
        case 15:
            result = 12;
            break;
        case 16:
            result = 9;
            break;
        case 17:
            result = 8;
            break;
        case 18:
            result = 11;
            break;
        case 19:
            result = 10;
            break;
        default:
            result = 7;
        }

        return result;
    }

    static {
        DEFAULT_MATERIAL = MathUtils.defaultOrder;
        DEFAULT_LAYOUT = MathUtils.getProvider();
    }
}
