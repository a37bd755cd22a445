package com.b.e.q.transform2;

import com.b.e.numeric.MathUtils;
import com.b.e.q.geom.Sphere3D;
import com.b.e.q.math.Quaternion;
import com.game.engine.math.vector.Vector3;

public final class Matrix4 extends SimpleTransform {
    /**
     * Shared scratch objects reused across calls and instances: decompose copies into
     * scratchMatrixB, addAngle and setComponentVector build into scratchMatrixA, setTwoVectors and
     * setThreeVectors use the four vectors, and getAngle fills scratchAngles, so each such call
     * overwrites what the previous one left there.
     */
    protected static final Matrix4 scratchMatrixC;
    protected static final float[] scratchAngles;
    protected static final Matrix4 scratchMatrixA;
    protected static final Matrix4 scratchMatrixB;
    protected static final Vector3 scratchVecA;
    protected static final Vector3 scratchVecB;
    protected static final Vector3 scratchVecC;
    protected static final Vector3 scratchVecD;
    // Scratch matrices handed out by obtain2 and given back by releaseFromPool.
    private static final Matrix4[] pool;
    /**
     * Index of the next free pool slot; obtain2 hands out pool[poolIndex] and advances it,
     * releaseFromPool steps it back, so matrices must be released in reverse order. A seventeenth
     * outstanding obtain indexes past the 16-entry array and throws
     * ArrayIndexOutOfBoundsException, and a release with nothing outstanding makes the next obtain
     * throw too.
     */
    private static int poolIndex;
    // Row-major 4x4 matrix; dirtyFlags bits: 1 translation, 2 scale, 4 rotation, 8 projection row.
    private float m00;
    private float m01;
    private float m02;
    private float m10;
    private float m11;
    private float m12;
    private float m20;
    private float m21;
    private float m22;
    /**
     * tx, ty and tz are the fourth column of the first three rows: setFromArray, toMatrix mode 0
     * and component place them at indices 3, 7 and 11.
     */
    private float tx;
    private float ty;
    private float tz;
    /**
     * Bottom row; it holds 0, 0, 0, 1 unless bit 8 is set, and resetPerspectiveRow restores those
     * values.
     */
    private float m30;
    private float m31;
    private float m32;
    private float m33;

    static {
        scratchMatrixA = new Matrix4();
        scratchMatrixB = new Matrix4();
        scratchMatrixC = new Matrix4();
        scratchVecA = new Vector3();
        scratchVecB = new Vector3();
        scratchVecC = new Vector3();
        scratchVecD = new Vector3();
        scratchAngles = new float[3];
        pool = new Matrix4[16];
    }

    /**
     * Fields not assigned here start at 0, so setting the diagonal yields the identity matrix.
     */
    public Matrix4() {
        super(15);
        m00 = 1.0f;
        m11 = 1.0f;
        m22 = 1.0f;
        m33 = 1.0f;
    }

    /**
     * copyFrom also copies dirtyFlags, so the copy takes the same shortcut paths as the source.
     */
    public Matrix4(Matrix4 other) {
        super(other);
        copyFrom(other);
    }

    /**
     * Returns the pooled matrix at the current stack position, creating it on first use; the slot
     * argument does not affect which matrix is returned, and the matrix keeps whatever values its
     * previous user left, so callers must set it before reading.
     */
    public static Matrix4 obtain2(int slot) {
        if (pool[poolIndex] == null) {
            pool[poolIndex] = new Matrix4();
        }
        return pool[poolIndex++];
    }

    /**
     * Steps the pool position back by one without touching the matrix; the slot argument is not
     * read.
     */
    public static void releaseFromPool(int slot) {
        poolIndex--;
    }

    /**
     * Stores right × left in dest, so left acts on a point first and right after it. Branches are
     * chosen purely from the flags: an operand with flags 0 makes the result a copy of the other,
     * translation-only operands reduce to adding or transforming a translation, and only the
     * remaining cases run the full multiplyMatrices. Callers such as addAngle pass this both as
     * dest and as an operand.
     */
    public static final void multiply(Matrix4 dest, Matrix4 left, Matrix4 right) {
        int mask = right.dirtyFlags | left.dirtyFlags;
        // Both operands count as identity; dest needs resetting only when it is a third object,
        // since an operand used as dest already holds identity values under the flag rule.
        if (mask == 0) {
            if (dest != right && dest != left) {
                dest.reset();
            }
        } else if (right.dirtyFlags == 0) {
            if (dest != left) {
                dest.copyFrom(left);
            }
        } else if (left.dirtyFlags == 0) {
            if (dest != right) {
                dest.copyFrom(right);
            }
        } else if (mask == 1) {
            // Left's translation is read before dest is overwritten, because dest may be left.
            float lTx = left.tx;
            float lTy = left.ty;
            float lTz = left.tz;
            if (dest != right) {
                dest.copyFrom(right);
            }
            // Neither operand has flags 0 yet their OR is 1, so both are translation-only and the
            // product just sums the translations: (1, 0, 0) and (0, 2, 0) give (1, 2, 0).
            dest.tx = right.tx + lTx;
            dest.ty = right.ty + lTy;
            dest.tz = right.tz + lTz;
        } else if (right.dirtyFlags == 1) {
            // right's translation is read first because dest may be right; after copying left,
            // translateBy on side 1 adds it in the outer frame, which is right × left when right
            // only translates.
            float rTx = right.tx;
            float rTy = right.ty;
            float rTz = right.tz;
            if (dest != left) {
                dest.copyFrom(left);
            }
            dest.translateBy(1, rTx, rTy, rTz);
        } else if (left.dirtyFlags == 1) {
            // Here left only translates, so the result is right × T(left), built by copying right
            // and translating on side 0, which runs left's offset through right's 3x3 before
            // adding it.
            float rTx2 = left.tx;
            float rTy2 = left.ty;
            float rTz2 = left.tz;
            if (dest != right) {
                dest.copyFrom(right);
            }
            dest.translateBy(0, rTx2, rTy2, rTz2);
        } else {
            // multiplyMatrices(a, b) computes a × b, so passing right first yields right × left,
            // matching the other branches.
            dest.multiplyMatrices(right, left);
        }
    }

    /**
     * Puts the bottom row back to 0, 0, 0, 1; callers run it before dropping bit 8 so toMatrix and
     * component, which read the row regardless of flags, do not report stale projection values.
     */
    private final void resetPerspectiveRow() {
        m30 = 0.0f;
        m31 = 0.0f;
        m32 = 0.0f;
        m33 = 1.0f;
    }

    /**
     * Splits the matrix into scale, rotation and translation, assuming the 3x3 is a rotation times
     * a per-column scale. Scale comes from column lengths, and rotation is written in
     * getRotation's angle-and-axis form, or through MathUtils.copyIdentity when no rotation bit is
     * set. The return value is 2 on every path.
     */
    @Override
    public final int decompose(Vector3 scaleOut, float[] rotOut, Vector3 posOut) {
        readVector(posOut);
        // Without the scale bit the 3x3 is a pure rotation or identity, so scale is reported as
        // ones and getRotation can read the matrix directly.
        if ((dirtyFlags & 2) == 0) {
            scaleOut.setOne();
            if ((dirtyFlags & 4) != 0) {
                getRotation(rotOut);
                return 2;
            }
        } else {
            getScaleVector(scaleOut);
            if ((dirtyFlags & 4) != 0) {
                Matrix4 mat = scratchMatrixB;
                mat.copyFrom(this);
                // Side 0 multiplies column j by the j-th factor, so dividing by the column lengths
                // leaves unit columns: columns scaled by (2, 3, 4) become the bare rotation.
                // Working on the scratchMatrixB copy leaves this matrix unchanged; a zero-length
                // column makes its factor infinite.
                mat.scaleBy(0, 1.0f / scaleOut.x, 1.0f / scaleOut.y, 1.0f / scaleOut.z);
                mat.getRotation(rotOut);
                return 2;
            }
        }
        // Reached whenever the rotation bit is clear, whether or not scale is set.
        MathUtils.copyIdentity(rotOut);
        return 2;
    }

    /**
     * Sets only the x translation and marks translation present; y and z keep their values.
     */
    @Override
    public final void setX(float value) {
        tx = value;
        dirtyFlags |= 1;
    }

    /**
     * Overwrites the translation column without touching the 3x3 or bottom row, so any rotation,
     * scale or projection is kept.
     */
    @Override
    public final void setTranslation(float x, float y, float z) {
        tx = x;
        ty = y;
        tz = z;
        dirtyFlags |= 1;
    }

    /**
     * Builds a diagonal scale with translation and marks exactly bits 1 and 2.
     */
    public final void setScaleTranslation(float sx, float sy, float sz, float x, float y, float z) {
        // When the flags are already exactly 3, off-diagonal entries and the bottom row hold
        // identity values, so the reset is skipped and only the diagonal and translation are
        // overwritten.
        if (dirtyFlags != 3) {
            reset();
        }
        m00 = sx;
        m11 = sy;
        m22 = sz;
        tx = x;
        ty = y;
        tz = z;
        dirtyFlags = 3;
    }

    /**
     * Builds a perspective frustum from four edge angles in radians measured from the view axis
     * (they go through Math.tan): each edge lies at tan(angle) × near, with left and bottom
     * negated so positive angles open outward. Example: all four angles π/4 with near 1 give
     * bounds −1, 1, −1, 1 before the horizontal shift.
     */
    public final void setFrustumFromAngles(float left, float right, float bottom, float top, float near, float far, float ndcX, float ndcY) {
        double tanL = Math.tan(left);
        double nearD = near;
        double l = (-tanL) * nearD;
        double r = Math.tan(right) * nearD;
        double b = (-Math.tan(bottom)) * nearD;
        double t = nearD * Math.tan(top);
        // Horizontal shift near / ndcX × ndcY, added to both left and right bounds; an ndcY of 0
        // leaves the frustum centred, and an ndcX of 0 divides by zero.
        float zx = near / ndcX * ndcY;
        setFrustum(zx + ((float) l), zx + ((float) r), (float) b, (float) t, near, far);
    }

    /**
     * Rebuilds the matrix from parts as T × R × S. The dirtyFlags parameter hides the field, so
     * this.dirtyFlags is the state before the call and the parameter chooses which parts apply.
     * rotationModes 0 reads a quaternion x, y, z, w; 1 reads Euler angles about X, Y and Z from
     * rotation[0..2]; any other value reads an angle in radians in rotation[0] followed by an axis
     * that is not normalized.
     */
    @Override
    public final void setFromDecomposed(float scaleX, float scaleY, float scaleZ, float[] rotation, int rotationModes, float transX, float transY, float transZ, int dirtyFlags) {
        // The projection row is cleared because the result never keeps bit 8; without this
        // toMatrix would still report the old projection.
        if ((this.dirtyFlags & 8) != 0) {
            resetPerspectiveRow();
        }
        // invalidate resets the 3x3 to identity, so the scaling below then yields a plain
        // diagonal.
        if ((dirtyFlags & 4) == 0) {
            invalidate();
        } else if (rotationModes == 0) {
            setFromQuaternion(rotation[0], rotation[1], rotation[2], rotation[3]);
        } else if (rotationModes != 1) {
            setFromAxisAngle(rotation[0], rotation[1], rotation[2], rotation[3]);
        } else {
            setEulerAngles(rotation[2], rotation[0], rotation[1]);
        }
        // Each column is multiplied by its factor, which applies scale before rotation: with scale
        // (2, 1, 1) and a 90° turn about Z, the x axis becomes (0, 2, 0).
        if ((dirtyFlags & 2) != 0) {
            m00 *= scaleX;
            m10 *= scaleX;
            m20 *= scaleX;
            m01 *= scaleY;
            m11 *= scaleY;
            m21 *= scaleY;
            m02 *= scaleZ;
            m12 *= scaleZ;
            m22 *= scaleZ;
        }
        // Translation is written whatever the flags say; only the final mask records whether it
        // counts.
        tx = transX;
        ty = transY;
        tz = transZ;
        // Masking with 7 drops bit 8, matching the cleared projection row.
        this.dirtyFlags = (short) (dirtyFlags & 7);
    }

    /**
     * Composes a translation by (x, y, z). Side 0 gives this × T, so the offset is first turned by
     * the 3x3; side 1 gives T × this, adding it in the outer frame. Example: a scale-only matrix
     * with diagonal 2 translated by (1, 0, 0) gets tx += 2 on side 0 and tx += 1 on side 1.
     */
    @Override
    public final void translateBy(int side, float x, float y, float z) {
        if (side == 0) {
            // Off-diagonal entries are read only when rotation is set; with only scale the
            // diagonal alone is used, since a clear rotation bit means the off-diagonals are zero.
            if ((dirtyFlags & 4) != 0) {
                tx += m00 * x + m01 * y + m02 * z;
                ty += m10 * x + m11 * y + m12 * z;
                tz += m20 * x + m21 * y + m22 * z;
            } else if ((dirtyFlags & 2) == 0) {
                tx += x;
                ty += y;
                tz += z;
            } else {
                tx += m00 * x;
                ty += m11 * y;
                tz += m22 * z;
            }
            // With a projection row, this × T also changes m33 by the row's dot product with the
            // offset.
            if ((dirtyFlags & 8) != 0) {
                m33 += m30 * x + m31 * y + m32 * z;
            }
        } else {
            // For T × this with a projection row, row i gains offset component i times the bottom
            // row, which changes the 3x3 as well as the translation.
            if ((dirtyFlags & 8) != 0) {
                float wx = m30;
                float wy = m31;
                float wz = m32;
                float pw = m33;
                m00 += wx * x;
                m01 += wy * x;
                m02 += wz * x;
                tx += pw * x;
                m10 += wx * y;
                m11 += wy * y;
                m12 += wz * y;
                ty += pw * y;
                m20 += wx * z;
                m21 += wy * z;
                m22 += wz * z;
                tz += pw * z;
            } else {
                tx += x;
                ty += y;
                tz += z;
            }
        }
        // Bit 1 is set even for a zero offset.
        dirtyFlags |= 1;
    }

    /**
     * Composes a rotation about (ax, ay, az) by an angle in radians (setAxisAngle passes it to
     * Math.cos and Math.sin and normalizes the axis). The rotation is built in the shared
     * scratchMatrixA; side 0 yields this × R and other sides R × this through multiply.
     */
    @Override
    public final void addAngle(int side, float deg, float ax, float ay, float az) {
        Matrix4 tmp = scratchMatrixA;
        tmp.setAxisAngle(deg, ax, ay, az);
        if (side == 0) {
            multiply(this, tmp, this);
        } else {
            multiply(this, this, tmp);
        }
        // Set even for a zero angle, where setAxisAngle resets the scratch matrix to identity and
        // the product leaves this unchanged.
        dirtyFlags |= 4;
    }

    /**
     * Same side rule as addAngle: 0 gives this × input, anything else input × this, with flags
     * taken from multiply.
     */
    @Override
    protected final void applyModifier(int side, Matrix4 input) {
        if (side == 0) {
            multiply(this, input, this);
        } else {
            multiply(this, this, input);
        }
    }

    /**
     * Sets one translation component; axis values other than 1 and 2 fall to tx, the same mapping
     * getComponent reads back.
     */
    @Override
    public final void setComponent(int axis, float x) {
        dirtyFlags |= 1;
        switch (axis) {
            case 0:
                tx = x;
                break;
            case 1:
                ty = x;
                break;
            case 2:
                tz = x;
                break;
            default:
                tx = x;
                break;
        }
    }

    /**
     * Transforms a bounding sphere in place: the centre goes through the 3x3 and translation like
     * a point, and the radius is multiplied by getMaxScale when scale is set. With rotation but no
     * scale the radius is kept, as a pure rotation preserves lengths. The projection row is not
     * used.
     */
    @Override
    public final void addTo(Sphere3D sphere) {
        if ((dirtyFlags & 4) != 0) {
            float x = sphere.x;
            float y = sphere.y;
            float z = sphere.z;
            sphere.x = m00 * x + m01 * y + m02 * z;
            sphere.y = m10 * x + m11 * y + m12 * z;
            sphere.z = m20 * x + m21 * y + m22 * z;
            if ((dirtyFlags & 2) != 0) {
                sphere.radius *= getMaxScale();
            }
        } else if ((dirtyFlags & 2) != 0) {
            sphere.x *= m00;
            sphere.y *= m11;
            sphere.z *= m22;
            sphere.radius *= getMaxScale();
        }
        sphere.x += tx;
        sphere.y += ty;
        sphere.z += tz;
    }

    /**
     * Casts to Matrix4, so any other Transform type throws ClassCastException.
     */
    @Override
    protected final void setFrom(Transform value) {
        copyFrom(((Matrix4) value));
    }

    /**
     * Overwrites this with input, flags included.
     */
    @Override
    protected final void applyChain(Matrix4 input) {
        copyFrom(input);
    }

    /**
     * Stores left × right in this, treating each matrix as a 3x3 block with a translation column
     * and, when bit 8 is set, a bottom row. Both 3x3 blocks are copied to locals before any field
     * is written, and the translation is stored last. Example: left scaling by 2 and right
     * translating by (3, 0, 0) give tx = 2 × 3 = 6, the translation run through left's 3x3.
     */
    public final void multiplyMatrices(Matrix4 left, Matrix4 right) {
        float a00 = left.m00;
        float a01 = left.m10;
        float a02 = left.m20;
        float a10 = left.m01;
        float a11 = left.m11;
        float a12 = left.m21;
        float a20 = left.m02;
        float a21 = left.m12;
        float a22 = left.m22;
        float b00 = right.m00;
        float b01 = right.m10;
        float b02 = right.m20;
        float b10 = right.m01;
        float b11 = right.m11;
        float b12 = right.m21;
        float b20 = right.m02;
        float b21 = right.m12;
        float b22 = right.m22;
        float tmpTx = 0.0f;
        float tmpTy = 0.0f;
        float tmpTz = 0.0f;
        // Entry (i, j) is row i of left dotted with column j of right; the local index pairs are
        // swapped relative to the fields, so a10 holds left.m01.
        m00 = (a00 * b00) + (a10 * b01) + (a20 * b02);
        m10 = (a01 * b00) + (a11 * b01) + (a21 * b02);
        m20 = (a02 * b00) + (a12 * b01) + (a22 * b02);
        m01 = (a00 * b10) + (a10 * b11) + (a20 * b12);
        m11 = (a01 * b10) + (a11 * b11) + (a21 * b12);
        m21 = (a02 * b10) + (a12 * b11) + (a22 * b12);
        m02 = (a00 * b20) + (a10 * b21) + (a20 * b22);
        m12 = (a01 * b20) + (a11 * b21) + (a21 * b22);
        m22 = (a02 * b20) + (a12 * b21) + (a22 * b22);
        float tx1 = left.tx;
        float ty1 = left.ty;
        float tz1 = left.tz;
        boolean leftHasPerspective = false;
        boolean rightHasTranslation = (right.dirtyFlags & 1) != 0;
        // right's translation contributes only when its bit is set; otherwise it is zero and the
        // products are skipped.
        if (rightHasTranslation) {
            float bTx = right.tx;
            float bTy = right.ty;
            float bTz = right.tz;
            tmpTx = (a00 * bTx) + (a10 * bTy) + (a20 * bTz) + 0.0f;
            tmpTy = (a01 * bTx) + (a11 * bTy) + (a21 * bTz) + 0.0f;
            tmpTz = (a02 * bTx) + (a12 * bTy) + (a22 * bTz) + 0.0f;
        }
        if ((left.dirtyFlags & 8) != 0) {
            leftHasPerspective = true;
        }
        // The result's bottom row is left's bottom row times right: its first three entries take
        // right's 3x3 columns, and m33 takes right's translation plus left.m33, the term right's
        // implicit 0, 0, 0, 1 row adds.
        if (leftHasPerspective) {
            float lw0 = left.m30;
            float lw1 = left.m31;
            float lw2 = left.m32;
            float lw3Left = left.m33;
            m30 = (b00 * lw0) + (b01 * lw1) + (b02 * lw2);
            m31 = (b10 * lw0) + (b11 * lw1) + (lw2 * b12);
            m32 = (lw0 * b20) + (lw1 * b21) + (lw2 * b22);
            if (rightHasTranslation) {
                m33 = (lw0 * right.tx) + (lw1 * right.ty) + (lw2 * right.tz);
            } else {
                m33 = 0.0f;
            }
            // When right has its own projection row, left.m33 is instead multiplied by right.m33
            // in the block below.
            if ((right.dirtyFlags & 8) == 0) {
                m33 += lw3Left;
            }
        }
        // right's bottom row feeds back into every row: row i of left adds its translation entry
        // times right's bottom row to the 3x3 and translation, and the result's bottom row gains
        // left.m33 times right's bottom row.
        if ((right.dirtyFlags & 8) != 0) {
            float rw0 = right.m30;
            float rw1 = right.m31;
            float rw2 = right.m32;
            float rw3 = right.m33;
            if ((left.dirtyFlags & 1) != 0) {
                m00 += tx1 * rw0;
                m01 += tx1 * rw1;
                m02 += tx1 * rw2;
                m10 += ty1 * rw0;
                m11 += ty1 * rw1;
                m12 += ty1 * rw2;
                m20 += tz1 * rw0;
                m21 += tz1 * rw1;
                m22 += tz1 * rw2;
                tmpTx += tx1 * rw3;
                tmpTy += ty1 * rw3;
                tmpTz += tz1 * rw3;
            }
            float lw3;
            // A left without projection acts as if its bottom row were 0, 0, 0, 1, so the result's
            // row starts at zero and takes right's row unchanged.
            if (!leftHasPerspective) {
                m30 = 0.0f;
                m31 = 0.0f;
                m32 = 0.0f;
                m33 = 0.0f;
                lw3 = 1.0f;
            } else {
                lw3 = left.m33;
            }
            // An lw3 of 0 adds nothing and 1 needs no multiply, so both skip work.
            if (lw3 != 0.0f) {
                if (lw3 == 1.0f) {
                    m30 += rw0;
                    m31 += rw1;
                    m32 += rw2;
                    m33 += rw3;
                } else {
                    m30 += lw3 * rw0;
                    m31 += lw3 * rw1;
                    m32 += lw3 * rw2;
                    m33 += lw3 * rw3;
                }
            }
        } else {
            // Without a projection row, right's m33 is 1, so left's translation is added as is;
            // left's flag is not checked because a clear bit means those values are zero.
            tmpTx += tx1;
            tmpTy += ty1;
            tmpTz += tz1;
            // This matrix may have held a projection row before the call; neither input has one,
            // so the row goes back to identity.
            if ((dirtyFlags & 8) != 0 && !leftHasPerspective) {
                resetPerspectiveRow();
            }
        }
        tx = tmpTx;
        ty = tmpTy;
        tz = tmpTz;
        // The result is marked with every part either input had, even when products cancel, such
        // as a rotation times its inverse keeping bit 4.
        dirtyFlags = (short) (left.dirtyFlags | right.dirtyFlags);
    }

    /**
     * Transforms vector in place through the 3x3, using only the diagonal when just scale is set
     * and nothing when neither bit is set; the bottom row is never applied, so there is no
     * perspective divide.
     */
    @Override
    public final void transformVector(Vector3 vector, int mode) {
        if ((dirtyFlags & 4) != 0) {
            float x = vector.x;
            float y = vector.y;
            float z = vector.z;
            vector.x = m00 * x + m01 * y + m02 * z;
            vector.y = m10 * x + m11 * y + m12 * z;
            vector.z = m20 * x + m21 * y + m22 * z;
        } else if ((dirtyFlags & 2) != 0) {
            vector.x *= m00;
            vector.y *= m11;
            vector.z *= m22;
        }
        // mode 1 treats the vector as a point and applies the translation
        if (mode == 1) {
            vector.x += tx;
            vector.y += ty;
            vector.z += tz;
        }
    }

    /**
     * Makes a pure rotation whose Z column points opposite to a, with b as an up hint: after a is
     * normalized, X = normalize(a × b), Y = X × a and Z = −a. b need not be unit or perpendicular
     * but must not be parallel to a, or the cross product is zero. Example: a = (0, 0, −1), b =
     * (0, 1, 0) give X = (1, 0, 0), Y = (0, 1, 0), Z = (0, 0, 1), the identity.
     */
    @Override
    public void setTwoVectors(Vector3 a, Vector3 b) {
        // a is copied into scratchVecC before normalizing, so the caller's vector is left
        // untouched.
        Vector3 vec = scratchVecC;
        vec.set(a);
        vec.normalize();
        Vector3 axis = scratchVecA;
        axis.cross(vec, b);
        axis.normalize();
        Vector3 axis2 = scratchVecB;
        // axis and vec are unit and perpendicular, so their cross product is already unit length
        // and needs no normalize.
        axis2.cross(axis, vec);
        m00 = axis.x;
        m10 = axis.y;
        m20 = axis.z;
        m01 = axis2.x;
        m11 = axis2.y;
        m21 = axis2.z;
        m02 = -vec.x;
        m12 = -vec.y;
        m22 = -vec.z;
        // Translation and projection values are cleared along with their bits.
        tx = 0.0f;
        ty = 0.0f;
        tz = 0.0f;
        resetPerspectiveRow();
        dirtyFlags = 4;
    }

    /**
     * Orients along the difference that sub(b, a) computes, with c as the up hint passed to
     * setTwoVectors; no point goes into the translation, which setTwoVectors has zeroed.
     */
    @Override
    public final void setThreeVectors(Vector3 a, Vector3 b, Vector3 c) {
        // scratchVecD is used because setTwoVectors writes A, B and C; it copies the direction
        // into C before any of them change.
        Vector3 direction = scratchVecD;
        direction.sub(b, a);
        setTwoVectors(direction, c);
        dirtyFlags = 4;
    }

    /**
     * Copies the 3x3's columns into the vectors when flagStart is 0 and its rows for any other
     * value; null vectors are skipped. With normalize set, vectors are normalized only when scale
     * is set, since the rows and columns of a pure rotation are already unit length.
     */
    public final void extractAxes(Vector3 xAxis, Vector3 yAxis, Vector3 zAxis, int flagStart, boolean normalize) {
        if (flagStart == 0) {
            if (xAxis != null) {
                xAxis.x = m00;
                xAxis.y = m10;
                xAxis.z = m20;
            }
            if (yAxis != null) {
                yAxis.x = m01;
                yAxis.y = m11;
                yAxis.z = m21;
            }
            if (zAxis != null) {
                zAxis.x = m02;
                zAxis.y = m12;
                zAxis.z = m22;
            }
        } else {
            if (xAxis != null) {
                xAxis.x = m00;
                xAxis.y = m01;
                xAxis.z = m02;
            }
            if (yAxis != null) {
                yAxis.x = m10;
                yAxis.y = m11;
                yAxis.z = m12;
            }
            if (zAxis != null) {
                zAxis.x = m20;
                zAxis.y = m21;
                zAxis.z = m22;
            }
        }
        if (normalize && (dirtyFlags & 2) != 0) {
            if (xAxis != null) {
                xAxis.normalize();
            }
            if (yAxis != null) {
                yAxis.normalize();
            }
            if (zAxis != null) {
                zAxis.normalize();
            }
        }
    }

    /**
     * Writes all sixteen values into array[0..15] regardless of flags. Mode 0 is row-major with
     * translation at 3, 7, 11 and the bottom row at 12 to 15, the layout setFromArray reads; any
     * other mode writes the transpose, putting translation at 12, 13, 14. Example: translation (5,
     * 6, 7) in mode 1 fills array[12..14] with 5, 6, 7.
     */
    @Override
    public final void toMatrix(float[] array, int mode) {
        float scale = m00;
        if (mode == 0) {
            array[0] = scale;
            array[1] = m01;
            array[2] = m02;
            array[4] = m10;
            array[5] = m11;
            array[6] = m12;
            array[8] = m20;
            array[9] = m21;
            array[10] = m22;
            array[3] = tx;
            array[7] = ty;
            array[11] = tz;
            array[12] = m30;
            array[13] = m31;
            array[14] = m32;
            array[15] = m33;
            return;
        }
        // Column-major branch; the local named scale is simply m00, the one entry both layouts
        // share.
        array[0] = scale;
        array[1] = m10;
        array[2] = m20;
        array[4] = m01;
        array[5] = m11;
        array[6] = m21;
        array[8] = m02;
        array[9] = m12;
        array[10] = m22;
        array[3] = m30;
        array[7] = m31;
        array[11] = m32;
        array[12] = tx;
        array[13] = ty;
        array[14] = tz;
        array[15] = m33;
    }

    /**
     * Sets a rotation plus translation: startPos 0 reads a quaternion x, y, z, w from array[0..3],
     * and any other value reads X, Y, Z Euler angles from array[0..2] in the same order as
     * setFromDecomposed mode 1. startPos picks the format, not an offset, and no scale is applied.
     */
    public final void setFromArrayAndTranslation(float[] array, int startPos, float tx, float ty, float tz) {
        if ((dirtyFlags & 8) != 0) {
            resetPerspectiveRow();
        }
        if (startPos == 0) {
            setFromQuaternion(array[0], array[1], array[2], array[3]);
        } else {
            setEulerAngles(array[2], array[0], array[1]);
        }
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
        // Marks translation and rotation (1 | 4) even for a zero translation; scale and projection
        // bits are dropped, matching the reset bottom row.
        dirtyFlags = 5;
    }

    /**
     * Transforms homogeneous points stored as x, y, z, w at offset, offset + space, and so on.
     * Every 3x4 entry is used whatever the flags say, with w weighting the translation, so w = 0
     * moves a direction without translating it. w is rewritten only when projection is set, which
     * matches a 0, 0, 0, 1 bottom row otherwise. Example: identity 3x3 with translation (1, 0, 0)
     * turns (2, 0, 0, 1) into (3, 0, 0, 1).
     */
    @Override
    public final void transformPoints(float[] target, int offset, int pointCount, int space) {
        boolean writeW = false;
        if ((dirtyFlags & 8) != 0) {
            writeW = true;
        }
        int start = offset;
        for (int index = 0; index < pointCount; index++) {
            // All four inputs are read before any is written, so each point is updated in place.
            float x = target[start + 0];
            float y = target[start + 1];
            float z = target[start + 2];
            int i = start + 3;
            float w = target[i];
            target[start + 0] = (m00 * x) + (m01 * y) + (m02 * z) + (tx * w);
            target[start + 1] = (m10 * x) + (m11 * y) + (m12 * z) + (ty * w);
            target[start + 2] = (m20 * x) + (m21 * y) + (m22 * z) + (tz * w);
            if (writeW) {
                target[start + 3] = (m30 * x) + (m31 * y) + (m32 * z) + (m33 * w);
            }
            start += space;
        }
    }

    /**
     * Transforms 2D points in place: only the first two floats of each stride change, using the
     * upper-left 2x2 of the 3x3 and tx, ty. Mode 1 adds the translation; other modes do not, and
     * leave the data unchanged when neither rotation nor scale is set. Example: offset 0, count 3,
     * spaceSize 4 visit indices 0, 4 and 8.
     */
    @Override
    public final void transformPointsStrided(float[] target, int offset, int count, int mode, int spaceSize) {
        int j;
        // Exclusive bound: start takes offset, offset + spaceSize and so on while below it, which
        // is exactly count points.
        int end = (count * spaceSize) + offset;
        int start = offset;
        if (mode == 1) {
            float tx = this.tx;
            float ty = this.ty;
            if ((dirtyFlags & 4) != 0) {
                float m00 = this.m00;
                float m01 = this.m01;
                float m10 = this.m10;
                float m11 = this.m11;
                while (start < end) {
                    float px = target[start];
                    float py = target[start + 1];
                    target[start] = (m00 * px) + (m01 * py) + tx;
                    target[start + 1] = (px * m10) + (py * m11) + ty;
                    j = start + spaceSize;
                    start = j;
                }
            } else if ((dirtyFlags & 2) != 0) {
                float m00 = this.m00;
                float m11 = this.m11;
                while (start < end) {
                    target[start] = (target[start] * m00) + tx;
                    int j2 = start + 1;
                    target[j2] = (target[j2] * m11) + ty;
                    start += spaceSize;
                }
            } else {
                while (start < end) {
                    target[start] = target[start] + tx;
                    int j3 = start + 1;
                    target[j3] = target[j3] + ty;
                    start += spaceSize;
                }
            }
        } else if ((dirtyFlags & 4) != 0) {
            float m00 = this.m00;
            float m01 = this.m01;
            float m10 = this.m10;
            float m11 = this.m11;
            while (start < end) {
                float px2 = target[start];
                float py2 = target[start + 1];
                target[start] = (m00 * px2) + (m01 * py2);
                target[start + 1] = (m10 * px2) + (m11 * py2);
                j = start + spaceSize;
                start = j;
            }
        } else if ((dirtyFlags & 2) != 0) {
            float m00 = this.m00;
            float m11 = this.m11;
            while (start < end) {
                int j4 = start + 0;
                target[j4] = target[j4] * m00;
                int j5 = start + 1;
                target[j5] = target[j5] * m11;
                start += spaceSize;
            }
        }
    }

    /**
     * Returns ty for 1, tz for 2 and tx for every other axis value.
     */
    @Override
    public float getComponent(int axis) {
        if (axis != 1) {
            if (axis != 2) {
                return tx;
            }
            return tz;
        }
        return ty;
    }

    /**
     * Constant 3 for every Matrix4.
     */
    @Override
    public final int getType() {
        return 3;
    }

    /**
     * Writes x, y, z straight into the diagonal and sets the scale bit; off-diagonal entries,
     * translation and other bits are kept, so a rotated matrix has its diagonal entries replaced,
     * while scaleBy is the call that multiplies.
     */
    @Override
    public void setScale(float x, float y, float z) {
        m00 = x;
        m11 = y;
        m22 = z;
        dirtyFlags |= 2;
    }

    /**
     * Builds the standard perspective frustum for the given clip-plane bounds, mapping eye z =
     * −near to −1 and −far to 1 after dividing by w = −z. Example: bounds −1, 1, −1, 1 with near 1
     * and far 3 give m22 = −2 and tz = −3, so z = −1 maps to −1 / 1 = −1 and z = −3 to 3 / 3 = 1.
     * Equal opposite bounds or far = near divide by zero.
     */
    public final void setFrustum(float left, float right, float bottom, float top, float near, float far) {
        float twoNear = near * 2.0f;
        m00 = twoNear / (right - left);
        m01 = 0.0f;
        m02 = (right + left) / (right - left);
        m10 = 0.0f;
        m11 = twoNear / (top - bottom);
        m12 = (top + bottom) / (top - bottom);
        m20 = 0.0f;
        m21 = 0.0f;
        m22 = (-(far + near)) / (far - near);
        tx = 0.0f;
        ty = 0.0f;
        tz = ((-(far * 2.0f)) * near) / (far - near);
        m30 = 0.0f;
        m31 = 0.0f;
        // m32 = −1 makes w = −z, the value the perspective divide uses; all four bits are then set
        // so every consumer takes its general path.
        m32 = -1.0f;
        m33 = 0.0f;
        dirtyFlags = 15;
    }

    /**
     * Overwrites one diagonal entry: 1 selects m11, 2 selects m22, anything else m00; the scale
     * bit is set.
     */
    @Override
    public void setScaleComponent(int axis, float value) {
        if (axis != 1) {
            if (axis != 2) {
                m00 = value;
            } else {
                m22 = value;
            }
        } else {
            m11 = value;
        }
        dirtyFlags |= 2;
    }

    /**
     * Composes a scale. Side 0 gives this × S: column j of the 3x3 and bottom-row entry j are
     * multiplied by the j-th factor, and translation is untouched. Side 1 gives S × this: row j of
     * the 3x3 and translation j are multiplied, leaving the bottom row alone. Example: diagonal 2
     * with translation (1, 1, 1), scaled on side 1 by (3, 1, 1), gets m00 = 6 and tx = 3.
     */
    @Override
    public final void scaleBy(int side, float x, float y, float z) {
        if (side == 0) {
            m00 *= x;
            m11 *= y;
            m22 *= z;
            // Off-diagonals are scaled only when rotation is set; otherwise they are zero and need
            // no work.
            if ((dirtyFlags & 4) != 0) {
                m01 *= y;
                m02 *= z;
                m10 *= x;
                m12 *= z;
                m20 *= x;
                m21 *= y;
            }
            if ((dirtyFlags & 8) != 0) {
                m30 *= x;
                m31 *= y;
                m32 *= z;
            }
        } else {
            m00 *= x;
            m11 *= y;
            m22 *= z;
            if ((dirtyFlags & 4) != 0) {
                m01 *= x;
                m02 *= x;
                m10 *= y;
                m12 *= y;
                m20 *= z;
                m21 *= z;
            }
            // Translation is scaled only when present, since a clear bit means it is zero.
            if ((dirtyFlags & 1) != 0) {
                tx *= x;
                ty *= y;
                tz *= z;
            }
        }
        dirtyFlags |= 2;
    }

    /**
     * Copies all sixteen values and the flags, so this takes the same shortcut paths as from.
     */
    public final void copyFrom(Matrix4 from) {
        m00 = from.m00;
        m01 = from.m01;
        m02 = from.m02;
        m10 = from.m10;
        m11 = from.m11;
        m12 = from.m12;
        m20 = from.m20;
        m21 = from.m21;
        m22 = from.m22;
        tx = from.tx;
        ty = from.ty;
        tz = from.tz;
        m30 = from.m30;
        m31 = from.m31;
        m32 = from.m32;
        m33 = from.m33;
        dirtyFlags = from.dirtyFlags;
    }

    /**
     * Same result as copyFrom.
     */
    public final void copyTransform(Matrix4 from) {
        copyFrom(from);
    }

    /**
     * Writes the translation into value without checking flags; a matrix without translation
     * yields zeros.
     */
    @Override
    public void readVector(Vector3 value) {
        value.x = tx;
        value.y = ty;
        value.z = tz;
    }

    /**
     * Writes the column lengths into array through a temporary vector borrowed with
     * Vector3.obtainTemp and handed back with releaseTemp, which must stay paired.
     */
    @Override
    public final void getScale(float[] array) {
        Vector3 temp = Vector3.obtainTemp();
        getScaleVector(temp);
        temp.toArray(array);
        Vector3.releaseTemp();
    }

    /**
     * Writes tx, ty, tz into array[offset..offset + 2].
     */
    @Override
    public final void getTranslationAt(float[] array, int offset) {
        array[offset + 0] = tx;
        array[offset + 1] = ty;
        array[offset + 2] = tz;
    }

    /**
     * Transforms 3D points stored at offset, offset + destWidth, and so on, in place: each goes
     * through the 3x3, or only its diagonal when just scale is set, and destOffset 1 also adds the
     * translation. destOffset acts as a mode, not a position, and the projection row is not used.
     */
    @Override
    public final void scalePoints(float[] points, int offset, int pointCount, int destOffset, int destWidth) {
        int start = offset;
        for (int index = 0; index < pointCount; index++) {
            if ((dirtyFlags & 4) != 0) {
                float x0 = points[start + 0];
                float x1 = points[start + 1];
                float x2 = points[start + 2];
                points[start + 0] = (m00 * x0) + (m01 * x1) + (m02 * x2);
                points[start + 1] = (m10 * x0) + (m11 * x1) + (m12 * x2);
                points[start + 2] = (m20 * x0) + (m21 * x1) + (m22 * x2);
            } else if ((dirtyFlags & 2) != 0) {
                points[start + 0] = points[start + 0] * m00;
                points[start + 1] = points[start + 1] * m11;
                points[start + 2] = points[start + 2] * m22;
            }
            if (destOffset == 1) {
                points[start + 0] = points[start + 0] + tx;
                points[start + 1] = points[start + 1] + ty;
                points[start + 2] = points[start + 2] + tz;
            }
            start += destWidth;
        }
    }

    /**
     * Returns the length of row axis of the 3x3 (axis 0 reads m00, m01, m02; 1 the m1x row; any
     * other value the m2x row), whereas getScaleVector measures columns; the two agree for a plain
     * diagonal, where diagonal (2, 3, 4) gives 3 for axis 1.
     */
    @Override
    public final float getScaleComponent(int axis) {
        float zScale;
        switch (axis) {
            case 0:
                zScale = m00;
                break;
            case 1:
                zScale = m10;
                break;
            default:
                zScale = m20;
                break;
        }
        float yScale = zScale;
        float zScale2 = 0.0f;
        switch (axis) {
            case 0:
                zScale2 = m01;
                break;
            case 1:
                zScale2 = m11;
                break;
            default:
                zScale2 = m21;
                break;
        }
        float xScale = zScale2;
        switch (axis) {
            case 0:
                zScale = m02;
                break;
            case 1:
                zScale = m12;
                break;
            default:
                zScale = m22;
                break;
        }
        return Vector3.length(yScale, xScale, zScale);
    }

    /**
     * Leaves only a translation: unless the flags are exactly 1 the matrix is reset first,
     * clearing rotation, scale and projection, then setTranslation writes the offset.
     */
    public final void setTranslationReset(float x, float y, float z) {
        if (dirtyFlags != 1) {
            reset();
        }
        setTranslation(x, y, z);
    }

    /**
     * Writes the 3x3 of a rotation by radians about the axis using Rodrigues' formula, leaving
     * translation, bottom row and flags to the caller; the axis must already be unit length.
     * Example: π/2 about (0, 0, 1) gives m00 = 0, m01 = −1, m10 = 1, m22 = 1, turning the x axis
     * onto y.
     */
    protected final void setFromAxisAngle(float radians, float ax, float ay, float az) {
        float cos = (float) Math.cos((double) radians);
        float sin = (float) Math.sin((double) radians);
        float si = ax * sin;
        float sj = ay * sin;
        float sk = sin * az;
        float one_minus_cos = 1.0f - cos;
        float xx = ax * ax;
        float xy = ax * ay;
        float xz = ax * az;
        float yy = ay * ay;
        float yz = ay * az;
        float zz = az * az;
        m00 = (one_minus_cos * xx) + cos;
        m01 = (one_minus_cos * xy) - sk;
        m02 = (one_minus_cos * xz) + sj;
        m10 = (one_minus_cos * xy) + sk;
        m11 = (one_minus_cos * yy) + cos;
        m12 = (one_minus_cos * yz) - si;
        m20 = (one_minus_cos * xz) - sj;
        m21 = (one_minus_cos * yz) + si;
        m22 = (one_minus_cos * zz) + cos;
    }

    /**
     * Symmetric frustum from a vertical field of view in radians: half height h = near × tan(fovy
     * / 2) and half width w = h × aspectRatio. Example: fovy = π/2, aspect 2, near 1 and ndcY 0
     * give bounds −2, 2, −1, 1.
     */
    public final void setFrustumFov(float fovy, float aspectRatio, float near, float far, float ndcX, float ndcY) {
        double radFOV = (fovy / 2.0f) * 1.0f;
        double d = near;
        double tan_fov = Math.tan(radFOV);
        float h = (float) (d * tan_fov);
        float w = h * aspectRatio;
        // Horizontal shift near / ndcX × ndcY, subtracted from both horizontal bounds; an ndcY of
        // 0 leaves the frustum centred.
        float zx = near / ndcX * ndcY;
        setFrustum((-w) - zx, w - zx, -h, h, near, far);
    }

    /**
     * Composes an Euler rotation: x, y, z go to setEulerAngles in the same order (see there for
     * which axis each turns about), built in scratchMatrixA, then multiplied as this × R on side 0
     * and R × this otherwise.
     */
    @Override
    public final void setComponentVector(int side, float x, float y, float z) {
        Matrix4 tmp = scratchMatrixA;
        tmp.setEulerAngles(x, y, z);
        // setEulerAngles leaves flags alone, so the rotation bit is forced here; otherwise
        // multiply would act on whatever flags the scratch matrix last held.
        tmp.dirtyFlags = 4;
        if (side == 0) {
            multiply(this, tmp, this);
        } else {
            multiply(this, this, tmp);
        }
        dirtyFlags |= 4;
    }

    /**
     * Scale as the length of each 3x3 column: with a 90° turn about Z and x scaled by 2, column 0
     * is (0, 2, 0) and scaleOut.x is 2.
     */
    @Override
    public void getScaleVector(Vector3 scaleOut) {
        scaleOut.x = Vector3.length(m00, m10, m20);
        scaleOut.y = Vector3.length(m01, m11, m21);
        scaleOut.z = Vector3.length(m02, m12, m22);
    }

    /**
     * Extracts an angle in radians and an axis into rotOut[0..3], assuming the 3x3 is a pure
     * rotation. A nearly symmetric matrix is the identity or a half-turn, where the antisymmetric
     * parts the general formula divides by vanish, so those cases are handled separately. Example:
     * a 90° turn about Z has m10 − m01 = 2, giving axis (0, 0, 1) and angle acos((1 − 1) / 2) =
     * π/2.
     */
    @Override
    public final void getRotation(float[] rotOut) {
        float m00 = this.m00;
        float m01 = this.m01;
        float m02 = this.m02;
        float m10 = this.m10;
        float m11 = this.m11;
        float m12 = this.m12;
        float m20 = this.m20;
        float m21 = this.m21;
        float m22 = this.m22;
        float fx = 0.0f;
        float fy = 0.0f;
        float fz = 0.0f;
        float ang = 0.0f;
        float epsilon = 0.01f;
        float threshold = 0.1f;
        // Symmetric within 0.01 means the angle is near 0 or π.
        if (Math.abs(m01 - m10) < epsilon && Math.abs(m02 - m20) < epsilon && Math.abs(m12 - m21) < epsilon) {
            // Also close to the identity, with trace near 3.
            if (Math.abs(m01 + m10) < threshold && Math.abs(m02 + m20) < threshold && Math.abs(m12 + m21) < threshold && Math.abs(((m00 + m11) + m22) - 3.0f) < threshold) {
                MathUtils.copyIdentity(rotOut);
                return;
            }
            // Half-turn: for angle π the matrix is 2aaᵀ − I, so (mii + 1) / 2 gives each squared
            // axis component and the off-diagonal sums over 4 give their pairwise products.
            ang = 3.1415927f;
            float xx = (m00 + 1.0f) / 2.0f;
            float yy = (m11 + 1.0f) / 2.0f;
            float zz = (m22 + 1.0f) / 2.0f;
            float xy = (m01 + m10) / 4.0f;
            float xz = (m02 + m20) / 4.0f;
            float yz = (m12 + m21) / 4.0f;
            // The largest squared component is rooted first so the divisions that follow do not
            // divide by a near-zero value.
            if (xx > yy && xx > zz) {
                // If even the largest squared component is below 0.01, a fixed axis with two
                // components of 0.7071068, whose squares sum to 1, is used.
                if (xx < 0.01f) {
                    fx = 0.0f;
                    fy = 0.7071068f;
                    fz = 0.7071068f;
                } else {
                    fx = (float) Math.sqrt((double) xx);
                    fy = xy / fx;
                    fz = xz / fx;
                }
            } else if (yy > zz) {
                if (yy < 0.01f) {
                    fx = 0.7071068f;
                    fy = 0.0f;
                    fz = 0.7071068f;
                } else {
                    fy = (float) Math.sqrt((double) yy);
                    fx = xy / fy;
                    fz = yz / fy;
                }
            } else if (zz < 0.01f) {
                fx = 0.7071068f;
                fy = 0.7071068f;
                fz = 0.0f;
            } else {
                fz = (float) Math.sqrt((double) zz);
                fx = xz / fz;
                fy = yz / fz;
            }
        } else {
            // Each difference is 2 sin(angle) times an axis component, so normalizing the vector
            // gives the axis.
            float x = m21 - m12;
            float y = m02 - m20;
            float z = m10 - m01;
            float d = (float) Math.sqrt((double) (((x * x) + (y * y)) + (z * z)));
            // A length below 0.001 is replaced by 1 to avoid dividing by nearly zero.
            if (Math.abs(d) < 0.001f) {
                d = 1.0f;
            }
            // The trace equals 1 + 2 cos(angle), so (trace − 1) / 2 is the cosine of the angle.
            ang = (float) MathUtils.acos((double) ((((m00 + m11) + m22) - 1.0f) / 2.0f));
            fx = x / d;
            fy = y / d;
            fz = z / d;
        }
        rotOut[0] = ang;
        rotOut[1] = fx;
        rotOut[2] = fy;
        rotOut[3] = fz;
    }

    /**
     * Loads sixteen row-major values in the toMatrix mode 0 layout and stores flags verbatim as
     * the new dirtyFlags, so the caller decides which parts count as non-identity; flags 0 resets
     * to identity and leaves the array unread.
     */
    public final void setFromArray(float[] array, int flags) {
        if (flags == 0) {
            reset();
        } else {
            m00 = array[0];
            m01 = array[1];
            m02 = array[2];
            m10 = array[4];
            m11 = array[5];
            m12 = array[6];
            m20 = array[8];
            m21 = array[9];
            m22 = array[10];
            tx = array[3];
            ty = array[7];
            tz = array[11];
            m30 = array[12];
            m31 = array[13];
            m32 = array[14];
            m33 = array[15];
            dirtyFlags = (short) flags;
        }
    }

    /**
     * Writes the inverse of other into this and returns true, or returns false with this unchanged
     * when the determinant is exactly 0; near-singular matrices still invert. Each branch reads
     * its inputs into locals before writing, which lets negate pass this as other.
     */
    public boolean invertFrom(Matrix4 other) {
        if ((other.dirtyFlags & 0xa) == 0) {
            // Only rotation and translation: the transpose gives the inverse
            setTransposed(other);
        } else {
            // Both remaining branches build the adjugate, which is det times the inverse, and
            // rescale it afterwards.
            float det = other.determinant();
            if (det == 0.0f) {
                return false;
            }
            // With a projection row the full 4x4 adjugate is computed term by term from all
            // sixteen entries.
            if ((other.dirtyFlags & 8) != 0) {
                float a00 = other.m00;
                float a10 = other.m10;
                float a20 = other.m20;
                float a01 = other.m01;
                float a11 = other.m11;
                float a21 = other.m21;
                float a02 = other.m02;
                float a12 = other.m12;
                float a22 = other.m22;
                float a03 = other.tx;
                float a13 = other.ty;
                float a23 = other.tz;
                float a30 = other.m30;
                float a31 = other.m31;
                float a32 = other.m32;
                float a33 = other.m33;
                float a12a23 = a12 * a23;
                float a13a22 = a13 * a22;
                float a13a21 = a13 * a21;
                float a11a23 = a11 * a23;
                float a12a21 = a12 * a21;
                float a11a22 = a11 * a22;
                m00 = a12a23 * a31 - a13a22 * a31 + a13a21 * a32 - a11a23 * a32 - a12a21 * a33 + a11a22 * a33;
                float a03a22 = a03 * a22;
                float a02a23 = a02 * a23;
                float a03a21 = a03 * a21;
                float a01a23 = a01 * a23;
                float a02a21 = a02 * a21;
                float a01a22 = a01 * a22;
                m01 = a03a22 * a31 - a02a23 * a31 - a03a21 * a32 + a01a23 * a32 + a02a21 * a33 - a01a22 * a33;
                float a02a13 = a02 * a13;
                float a03a12 = a03 * a12;
                float a03a11 = a03 * a11;
                float a01a13 = a01 * a13;
                float a02a11 = a02 * a11;
                float a01a12 = a01 * a12;
                m02 = a02a13 * a31 - a03a12 * a31 + a03a11 * a32 - a01a13 * a32 - a02a11 * a33 + a01a12 * a33;
                tx = a03a12 * a21 - a02a13 * a21 - a03a11 * a22 + a01a13 * a22 + a02a11 * a23 - a01a12 * a23;
                float a13a20 = a13 * a20;
                float a10a23 = a10 * a23;
                float a12a20 = a12 * a20;
                float a10a22 = a10 * a22;
                m10 = a13a22 * a30 - a12a23 * a30 - a13a20 * a32 + a10a23 * a32 + a12a20 * a33 - a10a22 * a33;
                float a03a20 = a03 * a20;
                float a00a23 = a00 * a23;
                float a02a20 = a02 * a20;
                float a00a22 = a00 * a22;
                m11 = a02a23 * a30 - a03a22 * a30 + a03a20 * a32 - a00a23 * a32 - a02a20 * a33 + a00a22 * a33;
                float a03a10 = a03 * a10;
                float a13a00 = a13 * a00;
                float a02a10 = a02 * a10;
                float a12a00 = a12 * a00;
                m12 = a03a12 * a30 - a02a13 * a30 - a03a10 * a32 + a13a00 * a32 + a02a10 * a33 - a12a00 * a33;
                ty = a02a13 * a20 - a03a12 * a20 + a03a10 * a22 - a13a00 * a22 - a02a10 * a23 + a12a00 * a23;
                float a11a20 = a11 * a20;
                float a10a21 = a10 * a21;
                m20 = a11a23 * a30 - a13a21 * a30 + a13a20 * a31 - a10a23 * a31 - a11a20 * a33 + a10a21 * a33;
                float a01a20 = a01 * a20;
                float a00a21 = a00 * a21;
                m21 = a03a21 * a30 - a01a23 * a30 - a03a20 * a31 + a00a23 * a31 + a01a20 * a33 - a00a21 * a33;
                float a01a10 = a01 * a10;
                float a11a00 = a11 * a00;
                m22 = a01a13 * a30 - a03a11 * a30 + a03a10 * a31 - a13a00 * a31 - a01a10 * a33 + a33 * a11a00;
                tz = a03a11 * a20 - a01a13 * a20 - a03a10 * a21 + a13a00 * a21 + a01a10 * a23 - a23 * a11a00;
                m30 = a12a21 * a30 - a11a22 * a30 - a12a20 * a31 + a10a22 * a31 + a11a20 * a32 - a10a21 * a32;
                m31 = a01a22 * a30 - a02a21 * a30 + a02a20 * a31 - a00a22 * a31 - a01a20 * a32 + a00a21 * a32;
                m32 = a02a11 * a30 - a30 * a01a12 - a02a10 * a31 + a31 * a12a00 + a01a10 * a32 - a32 * a11a00;
                m33 = a01a12 * a20 - a02a11 * a20 + a02a10 * a21 - a12a00 * a21 - a01a10 * a22 + a11a00 * a22;
                dirtyFlags = 15;
            } else {
                // Affine case: the 3x3 adjugate and the matching translation, with other's flags.
                invertAffine(other);
            }
            // Scaling by 1 / det turns the adjugate into the inverse, skipped when det is exactly
            // 1. Example: diagonal 2, 2, 2 has det 8 and adjugate diagonal 4, giving 0.5.
            if (det != 1.0f) {
                scaleUniform(1.0f / det);
            }
        }
        return true;
    }

    /**
     * Euler angle index 0 (X), 1 (Y) or 2 (Z) as produced by getEulerAngles, read through the
     * shared scratchAngles array.
     */
    @Override
    public float getAngle(int index) {
        float[] angles = scratchAngles;
        getEulerAngles(angles);
        return angles[index];
    }

    /**
     * Multiplies the 3x3 (off-diagonals only when rotation is set), the translation when present
     * and the bottom row when present by factor, then sets the scale bit; without a projection row
     * m33 stays 1.
     */
    public final void scaleUniform(float factor) {
        m00 *= factor;
        m11 *= factor;
        m22 *= factor;
        if ((dirtyFlags & 4) != 0) {
            m01 *= factor;
            m02 *= factor;
            m10 *= factor;
            m12 *= factor;
            m20 *= factor;
            m21 *= factor;
        }
        if ((dirtyFlags & 1) != 0) {
            tx *= factor;
            ty *= factor;
            tz *= factor;
        }
        if ((dirtyFlags & 8) != 0) {
            m30 *= factor;
            m31 *= factor;
            m32 *= factor;
            m33 *= factor;
        }
        dirtyFlags |= 2;
    }

    /**
     * Leaves only a diagonal scale: unless the flags are exactly 2 the matrix is reset first, then
     * setScale writes the diagonal.
     */
    public final void setScaleReset(float x, float y, float z) {
        if (dirtyFlags != 2) {
            reset();
        }
        setScale(x, y, z);
    }

    /**
     * Writes the 3x3 of the rotation for quaternion (x, y, z, w), which is expected to be unit
     * length; translation, bottom row and flags are left to the caller. Example: (0, 0, 0.7071068,
     * 0.7071068) gives m01 = −1, m10 = 1, m22 = 1, a quarter turn about Z.
     */
    protected final void setFromQuaternion(float x, float y, float z, float w) {
        float xs = x * 2.0f;
        float ys = 2.0f * y;
        float zs = 2.0f * z;
        float wx = x * xs;
        float wy = ys * y;
        float wz = zs * z;
        float xy = y * xs;
        float xz = z * xs;
        float xw = w * xs;
        float yz = z * ys;
        float yw = w * ys;
        float zw = zs * w;
        m00 = 1.0f - (wy + wz);
        m01 = xy - zw;
        m02 = xz + yw;
        m10 = xy + zw;
        m11 = 1.0f - (wz + wx);
        m12 = yz - xw;
        m20 = xz - yw;
        m21 = yz + xw;
        m22 = 1.0f - (wx + wy);
    }

    /**
     * Writes the adjugate of other's 3x3 and the translation −adj × t, which equals det times the
     * affine inverse; it does not divide by the determinant, so callers must scale by 1 / det as
     * invertFrom does. Flags are copied from other.
     */
    protected void invertAffine(Matrix4 other) {
        float a00 = other.m00;
        float a10 = other.m10;
        float a20 = other.m20;
        float a01 = other.m01;
        float a11 = other.m11;
        float a21 = other.m21;
        float a02 = other.m02;
        float a12 = other.m12;
        float a22 = other.m22;
        float a03 = other.tx;
        float a13 = other.ty;
        float a23 = other.tz;
        float a11a22 = a11 * a22;
        m00 = -a12 * a21 + a11a22;
        float a02a21 = a02 * a21;
        float a01a22 = a01 * a22;
        m01 = a02a21 - a01a22;
        float negA02 = -a02;
        float a01a12 = a01 * a12;
        m02 = negA02 * a11 + a01a12;
        float a12a20 = a12 * a20;
        float a10a22 = a10 * a22;
        m10 = a12a20 - a10a22;
        float a22a00 = a22 * a00;
        m11 = negA02 * a20 + a22a00;
        float a02a10 = a02 * a10;
        float a00a12 = a00 * a12;
        m12 = a02a10 - a00a12;
        float a10a21 = a10 * a21;
        m20 = -a11 * a20 + a10a21;
        float a01a20 = a01 * a20;
        float a00a21 = a00 * a21;
        m21 = a01a20 - a00a21;
        float a00a11 = a00 * a11;
        m22 = -a01 * a10 + a00a11;
        tx = a12 * a21 * a03 - a02a21 * a13 - a11a22 * a03 + a01a22 * a13 + a02 * a11 * a23 - a01a12 * a23;
        ty = a02 * a20 * a13 - a12a20 * a03 + a10a22 * a03 - a22a00 * a13 - a02a10 * a23 + a00a12 * a23;
        tz = a11 * a20 * a03 - a01a20 * a13 - a10a21 * a03 + a00a21 * a13 + a01 * a10 * a23 - a00a11 * a23;
        dirtyFlags = other.dirtyFlags;
    }

    /**
     * Maps a box half-extent through the absolute values of the 3x3, giving the half-extent of an
     * axis-aligned box containing the transformed box; translation is ignored. Example: a 45° turn
     * about Z sends (1, 1, 0) to about (1.414, 1.414, 0).
     */
    @Override
    public final void scaleVector(Vector3 deltaOut) {
        if ((dirtyFlags & 4) != 0) {
            float fx = deltaOut.x;
            float fy = deltaOut.y;
            float fz = deltaOut.z;
            deltaOut.x = (Math.abs(m00) * fx) + (Math.abs(m01) * fy) + (Math.abs(m02) * fz);
            deltaOut.y = (Math.abs(m10) * fx) + (Math.abs(m11) * fy) + (Math.abs(m12) * fz);
            deltaOut.z = (fx * Math.abs(m20)) + (fy * Math.abs(m21)) + (fz * Math.abs(m22));
        } else if ((dirtyFlags & 2) != 0) {
            deltaOut.x *= Math.abs(m00);
            deltaOut.y *= Math.abs(m11);
            deltaOut.z *= Math.abs(m22);
        }
    }

    /**
     * Converts the 3x3, taken as a pure rotation, into a quaternion x, y, z, w in targetOut[0..3].
     * Each of the three diagonal combinations equals 4 times one squared axis component, and the
     * largest is chosen so the square root and divisions use the biggest term. Example: a
     * half-turn about X (diagonal 1, −1, −1) gives trace1 = 4, s = 4 and (1, 0, 0, 0).
     */
    @Override
    public final void getDefaults(float[] targetOut) {
        float trace1 = (1.0f + m00) - m11 - m22;
        float trace2 = ((1.0f - m00) + m11) - m22;
        float trace3 = ((1.0f - m00) - m11) + m22;
        if (trace1 > trace2 && trace1 > trace3) {
            float s = 2.0f * ((float) Math.sqrt((double) trace1));
            targetOut[3] = (m21 - m12) / s;
            targetOut[0] = 0.25f * s;
            targetOut[1] = (m01 + m10) / s;
            targetOut[2] = (m02 + m20) / s;
        } else if (trace2 > trace1 && trace2 > trace3) {
            float s2 = ((float) Math.sqrt((double) trace2)) * 2.0f;
            targetOut[3] = (m02 - m20) / s2;
            targetOut[0] = (m01 + m10) / s2;
            targetOut[1] = 0.25f * s2;
            targetOut[2] = (m12 + m21) / s2;
        } else if (trace3 > 1.0E-5f) {
            float s3 = ((float) Math.sqrt((double) trace3)) * 2.0f;
            targetOut[3] = (m10 - m01) / s3;
            targetOut[0] = (m02 + m20) / s3;
            targetOut[1] = (m12 + m21) / s3;
            targetOut[2] = 0.25f * s3;
        } else {
            // Reached when neither of the first two terms is strictly largest and the third is at
            // most 1e-5, as with the identity, where all three are 0.
            Quaternion.setIdentity(targetOut);
        }
    }

    /**
     * Hands out a pooled Matrix4 through obtain2; pair it with release in reverse order.
     */
    @Override
    public final Transform obtain(int slot) {
        return obtain2(slot);
    }

    /**
     * Identity with flags 0, the state every flag shortcut treats as no transform.
     */
    @Override
    public final void reset() {
        m00 = 1.0f;
        m01 = 0.0f;
        m02 = 0.0f;
        m10 = 0.0f;
        m11 = 1.0f;
        m12 = 0.0f;
        m20 = 0.0f;
        m21 = 0.0f;
        m22 = 1.0f;
        tx = 0.0f;
        ty = 0.0f;
        tz = 0.0f;
        m30 = 0.0f;
        m31 = 0.0f;
        m32 = 0.0f;
        m33 = 1.0f;
        dirtyFlags = 0;
    }

    /**
     * Writes the 3x3 of Ry(z) · Rx(y) · Rz(x): the first argument turns about the Z axis, the
     * second about X and the third about Y, acting on a vector in that order. Flags are unchanged.
     * This is why setFromDecomposed passes rotation[2], rotation[0], rotation[1], and why
     * getEulerAngles returns X, Y and Z angles that rebuild the matrix.
     */
    protected final void setEulerAngles(float x, float y, float z) {
        float cosRx;
        float cosRz;
        float sinRx;
        float sinRz;
        // A zero angle skips the trig calls and uses exact sine 0 and cosine 1.
        if (x == 0.0f) {
            sinRx = 0.0f;
            cosRx = 1.0f;
        } else {
            double d2 = x;
            sinRx = (float) Math.sin(d2);
            cosRx = (float) Math.cos(d2);
        }
        if (z == 0.0f) {
            sinRz = 0.0f;
            cosRz = 1.0f;
        } else {
            double d3 = z;
            sinRz = (float) Math.sin(d3);
            cosRz = (float) Math.cos(d3);
        }
        // With no X turn the product reduces to Ry(z) · Rz(x), written without cosRy and sinRy
        // terms.
        if (y == 0.0f) {
            m00 = cosRz * cosRx;
            m01 = (-cosRz) * sinRx;
            m02 = sinRz;
            m10 = sinRx;
            m11 = cosRx;
            m12 = 0.0f;
            m20 = (-sinRz) * cosRx;
            m21 = sinRz * sinRx;
            m22 = cosRz;
        } else {
            float cosRy = (float) Math.cos(y);
            float sinRy = (float) Math.sin(y);
            float sinRzSinRy = sinRz * sinRy;
            m00 = (cosRz * cosRx) + (sinRzSinRy * sinRx);
            m01 = (sinRzSinRy * cosRx) - (cosRz * sinRx);
            m02 = sinRz * cosRy;
            m10 = cosRy * sinRx;
            m11 = cosRy * cosRx;
            m12 = -sinRy;
            float sinRyCosRz = sinRy * cosRz;
            m20 = (sinRyCosRz * sinRx) - (sinRz * cosRx);
            m21 = (sinRyCosRz * cosRx) + (sinRz * sinRx);
            m22 = cosRz * cosRy;
        }
    }

    /**
     * Replaces the matrix with a pure rotation by radians about (x, y, z). A zero angle resets to
     * identity with flags 0; otherwise the axis is normalized unless its length is exactly 1, so a
     * zero axis with a nonzero angle gives NaN entries.
     */
    public final void setAxisAngle(float radians, float x, float y, float z) {
        if (radians != 0.0f) {
            float l = Vector3.length(x, y, z);
            if (l != 1.0f) {
                x /= l;
                y /= l;
                z /= l;
            }
            setFromAxisAngle(radians, x, y, z);
            // Translation and projection are cleared only when their bits are set, since otherwise
            // they already hold identity values.
            if ((dirtyFlags & 1) != 0) {
                setTranslation(0.0f, 0.0f, 0.0f);
            }
            if ((dirtyFlags & 8) != 0) {
                resetPerspectiveRow();
            }
            dirtyFlags = 4;
            return;
        }
        reset();
    }

    /**
     * Inverts a rotation-plus-translation matrix: the 3x3 becomes its transpose and the
     * translation becomes −Rᵀ t. Example: identity rotation with t = (1, 2, 3) gives (−1, −2, −3).
     * Flags are copied; invertFrom uses this only without scale or projection, where the transpose
     * is the true inverse.
     */
    protected void setTransposed(Matrix4 matrix) {
        float a00 = matrix.m00;
        float a10 = matrix.m10;
        float a20 = matrix.m20;
        float a01 = matrix.m01;
        float a11 = matrix.m11;
        float a21 = matrix.m21;
        float a02 = matrix.m02;
        float a12 = matrix.m12;
        float a22 = matrix.m22;
        m00 = a00;
        m01 = a10;
        m02 = a20;
        m10 = a01;
        m11 = a11;
        m12 = a21;
        m20 = a02;
        m21 = a12;
        m22 = a22;
        if ((matrix.dirtyFlags & 1) != 0) {
            float centerX = matrix.tx;
            float centerY = matrix.ty;
            float centerZ = matrix.tz;
            // Each value is minus the dot product of t with one column of the original 3x3.
            tx = -(((a00 * centerX) + (a10 * centerY)) + (a20 * centerZ));
            ty = -(((a01 * centerX) + (a11 * centerY)) + (a21 * centerZ));
            tz = -(((a02 * centerX) + (a12 * centerY)) + (a22 * centerZ));
        } else {
            tx = 0.0f;
            ty = 0.0f;
            tz = 0.0f;
        }
        dirtyFlags = matrix.dirtyFlags;
    }

    /**
     * Recovers into angles[0..2] the X, Y and Z angles of the Ry · Rx · Rz form built by
     * setEulerAngles: m12 is −sin X, so X = asin(−m12), Y = atan2(m02, m22) and Z = atan2(m10,
     * m11).
     */
    public void getEulerAngles(float[] angles) {
        float sy = -m12;
        // Near X = ±π/2 (|sin X| above 0.998) the Y and Z turns share an axis and cannot be
        // separated, so Z is set to 0 and the combined turn, read from m20 and m00, goes into Y.
        if (sy > 0.998f) {
            angles[1] = (float) MathUtils.atan2((double) (-m20), (double) m00);
            angles[0] = 1.5707964f;
            angles[2] = 0.0f;
        } else if (((double) sy) < -0.998d) {
            angles[1] = (float) MathUtils.atan2((double) (-m20), (double) m00);
            angles[0] = -1.5707964f;
            angles[2] = 0.0f;
        } else {
            double sy2 = sy;
            angles[1] = (float) MathUtils.atan2((double) m02, (double) m22);
            angles[0] = (float) MathUtils.asin(sy2);
            angles[2] = (float) MathUtils.atan2((double) m10, (double) m11);
        }
    }

    /**
     * Orthographic projection: depth maps eye z = −near to −1 and −far to 1 through m22 and tz,
     * with no perspective divide since the bottom row stays 0, 0, 0, 1. The x and y scales are
     * computed from width and height as written. All four bits are set anyway, so consumers take
     * their general paths.
     */
    public final void setOrthographic(float width, float height, float near, float far) {
        float width2 = 2.0f / (height * width);
        m00 = width2;
        m01 = 0.0f;
        m02 = 0.0f;
        m10 = 0.0f;
        m11 = 2.0f / width;
        m12 = 0.0f;
        m20 = 0.0f;
        m21 = 0.0f;
        // Example: near 1 and far 3 give m22 = −1 and tz = −2, so z = −1 maps to −1 and z = −3 to
        // 1.
        m22 = (-2.0f) / (far - near);
        tx = 0.0f;
        ty = 0.0f;
        tz = (-(near + far)) / (far - near);
        m30 = 0.0f;
        m31 = 0.0f;
        m32 = 0.0f;
        m33 = 1.0f;
        dirtyFlags = 15;
    }

    /**
     * Gives back a matrix obtained through obtain; as with releaseFromPool, only the order of
     * calls matters.
     */
    @Override
    public final void release(int slot) {
        releaseFromPool(slot);
    }

    /**
     * Reads entry index of the row-major layout used by toMatrix mode 0 and setFromArray (0 is
     * m00, 3 is tx, 15 is m33); any index outside 1 to 15 returns m00.
     */
    @Override
    public final float component(int index) {
        switch (index) {
            case 1:
                return m01;
            case 2:
                return m02;
            case 3:
                return tx;
            case 4:
                return m10;
            case 5:
                return m11;
            case 6:
                return m12;
            case 7:
                return ty;
            case 8:
                return m20;
            case 9:
                return m21;
            case 10:
                return m22;
            case 11:
                return tz;
            case 12:
                return m30;
            case 13:
                return m31;
            case 14:
                return m32;
            case 15:
                return m33;
            default:
                return m00;
        }
    }

    /**
     * This matrix serves as its own modifier.
     */
    @Override
    protected Matrix4 getModifier() {
        return this;
    }

    /**
     * Perspective projection from a vertical field of view in radians: f = 1 / tan(fovy / 2)
     * scales y, f / aspectRatio scales x, and the depth terms match setFrustum. Example: fovy =
     * π/2 and aspect 2 give m11 = 1 and m00 = 0.5.
     */
    public final void setPerspective(float fovy, float aspectRatio, float near, float far) {
        m00 = 1.0f / (aspectRatio * ((float) Math.tan(fovy / 2.0f)));
        m01 = 0.0f;
        m02 = 0.0f;
        m10 = 0.0f;
        m11 = 1.0f / ((float) Math.tan(fovy / 2.0f));
        m12 = 0.0f;
        m20 = 0.0f;
        m21 = 0.0f;
        m22 = (-(near + far)) / (far - near);
        tx = 0.0f;
        ty = 0.0f;
        tz = near * -2.0f * far / (far - near);
        m30 = 0.0f;
        m31 = 0.0f;
        m32 = -1.0f;
        m33 = 0.0f;
        dirtyFlags = 15;
    }

    /**
     * Zeroes the translation along with clearing bit 1, keeping the rule that a clear bit means
     * identity values.
     */
    @Override
    public final void clearTranslation() {
        tx = 0.0f;
        ty = 0.0f;
        tz = 0.0f;
        dirtyFlags &= ~1;
    }

    /**
     * Returns the common value when all three diagonal entries are equal and Float.MAX_VALUE
     * otherwise; off-diagonal entries are not consulted.
     */
    @Override
    public final float getScaleLimit() {
        if (m00 == m11 && m11 == m22) {
            return m00;
        }
        return Float.MAX_VALUE;
    }

    /**
     * Largest row length of the 3x3, compared squared and rooted once; a squared value within 1e-5
     * of 1 returns exactly 1, skipping the square root for pure rotations. Example: diagonal (2,
     * 3, 4) gives sqrt(16) = 4.
     */
    @Override
    public final float getMaxScale() {
        float max = ((m00 * m00) + (m01 * m01)) + (m02 * m02);
        float temp1 = ((m10 * m10) + (m11 * m11)) + (m12 * m12);
        float temp2 = ((m20 * m20) + (m21 * m21)) + (m22 * m22);
        float max2 = max > temp1 ? max : temp1;
        float max3 = max2 > temp2 ? max2 : temp2;
        if (Math.abs(max3 - 1.0f) < 1.0E-5f) {
            return 1.0f;
        }
        return (float) Math.sqrt((double) max3);
    }

    /**
     * Like getMaxScale but over the first two rows only, so the third row never counts: diagonal
     * (2, 3, 4) gives 3.
     */
    @Override
    public final float getMaxAxisScale() {
        float maxsqr = ((m00 * m00) + (m01 * m01)) + (m02 * m02);
        float temp = ((m10 * m10) + (m11 * m11)) + (m12 * m12);
        float max = maxsqr > temp ? maxsqr : temp;
        if (Math.abs(max - 1.0f) < 1.0E-5f) {
            return 1.0f;
        }
        return (float) Math.sqrt((double) max);
    }

    /**
     * Resets the 3x3 to identity and clears the rotation bit; translation, bottom row and the
     * other bits are kept.
     */
    @Override
    public final void invalidate() {
        m00 = 1.0f;
        m01 = 0.0f;
        m02 = 0.0f;
        m10 = 0.0f;
        m11 = 1.0f;
        m12 = 0.0f;
        m20 = 0.0f;
        m21 = 0.0f;
        m22 = 1.0f;
        dirtyFlags &= ~4;
    }

    /**
     * Inverts in place through invertFrom; flags 0 are skipped, and a singular matrix stays as it
     * was because invertFrom returns before writing.
     */
    @Override
    public final void negate() {
        if (dirtyFlags != 0) {
            invertFrom(this);
        }
    }

    /**
     * Transposes the full 4x4 in place when any bit is set: the 3x3 off-diagonals when rotation is
     * set, and the translation column swapped with the first three bottom-row entries when
     * translation or projection is set (mask 9); diagonal entries and m33 stay put.
     */
    @Override
    public final void throwUnsupported() {
        if (dirtyFlags != 0) {
            if ((dirtyFlags & 4) != 0) {
                transposeRotation();
            }
            if ((dirtyFlags & 9) != 0) {
                float temp0 = tx;
                float temp1 = ty;
                float temp2 = tz;
                float temp3 = m30;
                float temp4 = m31;
                float temp5 = m32;
                tx = temp3;
                ty = temp4;
                tz = temp5;
                m30 = temp0;
                m31 = temp1;
                m32 = temp2;
            }
            dirtyFlags |= (short) getComponentMask();
        }
    }

    /**
     * Full 4x4 cofactor expansion when projection is set; otherwise the bottom row is 0, 0, 0, 1
     * and the determinant equals that of the 3x3.
     */
    public final float determinant() {
        float outcome;
        if ((dirtyFlags & 8) != 0) {
            outcome = tx * m12 * m21 * m30 - m02 * ty * m21 * m30 - tx * m11 * m22 * m30 + m01 * ty * m22 * m30
                    + m02 * m11 * tz * m30 - m01 * m12 * tz * m30
                    - tx * m12 * m20 * m31 + m02 * ty * m20 * m31 + tx * m10 * m22 * m31 - m00 * ty * m22 * m31
                    - m02 * m10 * tz * m31 + m00 * m12 * tz * m31
                    + tx * m11 * m20 * m32 - m01 * ty * m20 * m32 - tx * m10 * m21 * m32 + ty * m00 * m21 * m32
                    + m01 * m10 * tz * m32 - m00 * m11 * tz * m32
                    - m02 * m11 * m20 * m33 + m01 * m12 * m20 * m33 + m02 * m10 * m21 * m33 - m12 * m00 * m21 * m33
                    - m01 * m10 * m22 * m33 + m00 * m11 * m22 * m33;
        } else {
            // Example: diagonal (2, 3, 4) with no off-diagonals gives 2 × 3 × 4 = 24.
            outcome = -m02 * m11 * m20 + m01 * m12 * m20 + m02 * m10 * m21 - m12 * m00 * m21 - m01 * m10 * m22
                    + m00 * m11 * m22;
        }
        return outcome;
    }

    /**
     * Swaps the three off-diagonal pairs of the 3x3, which for a pure rotation gives its inverse;
     * flags and the other entries are untouched.
     */
    public void transposeRotation() {
        float temp1 = m01;
        float temp2 = m02;
        float temp6 = m10;
        float temp7 = m12;
        float temp10 = m20;
        float temp11 = m21;
        m01 = temp6;
        m02 = temp10;
        m10 = temp1;
        m12 = temp11;
        m20 = temp2;
        m21 = temp7;
    }

    /**
     * New matrix with the same values and flags, through the copy constructor.
     */
    @Override
    public Object copy() {
        return new Matrix4(this);
    }
}
