/*
 * Holds a 2D scale (X and Y) and an angle about the Z axis on top of the translation inherited
 * from TranslateTransform. Z scale is always reported as 1. Bits 2 and 4 of dirtyFlags mark scale
 * and rotation as set, and scaleVector uses bit 4 to pick its rotated or plain path. decompose and
 * setFromDecomposed exchange the rotation as an angle followed by an axis, tagged as format 2,
 * which Transform.set relies on when it converts between transform types. obtain and release share
 * a static stack of 16 instances, kept apart from TranslateTransform's pool.
 */
package com.b.e.q.transform2;

import com.app.log.Preconditions;
import com.game.engine.math.vector.Vector3;

public class ScaleRotateTransform extends TranslateTransform {
    private static final Transform[] pool2 = new Transform[16];
    /**
     * Next free slot in pool2. It is shared by all instances, so obtain and release calls must
     * nest like a stack.
     */
    private static int poolIndex2;

    /**
     * The X-scaling component.
     */
    private float scaleX;
    /**
     * The Y-scaling component.
     */
    private float scaleY;
    /**
     * The rotation angle about the Z axis.
     */
    private float angle;

    public ScaleRotateTransform() {
        // TranslateTransform ORs in 1, so the type mask becomes 7 (translation, scale and
        // rotation).
        super(6);
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.angle = 0.0f;
    }

    public ScaleRotateTransform(ScaleRotateTransform rhs) {
        super(rhs);
        this.scaleX = rhs.scaleX;
        this.scaleY = rhs.scaleY;
        this.angle = rhs.angle;
    }

    @Override
    public final int decompose(Vector3 s, float[] rotation, Vector3 translation) {
        s.x = this.scaleX;
        s.y = this.scaleY;
        s.z = 1.0f;
        this.getRotation(rotation);
        translation.x = this.tx;
        translation.y = this.ty;
        translation.z = this.tz;
        return 2;
    }

    @Override
    public void setComponents4(float sx, float sy, float sz, float sw) {
        // Only rotations about the Z axis are supported.
        if ((sy == 0.0f) && (sz == 0.0f)) {
            // The arguments are the angle followed by the axis. Only a pure Z axis is accepted,
            // and a negative Z flips the sign: (0.5, 0, 0, -1) stores -0.5.
            this.angle = sw < 0 ? -sx : sx;
            dirtyFlags |= 4;
        }
    }

    @Override
    public void setFromDecomposed(float sx, float sy, float sz, float[] rotation, int type,
        float tx, float ty, float tz, int flags) {
        setScale(sx, sy, sz);
        if (type == 2) {
            // Type 2 is the angle-plus-axis format that decompose returns. Bit 4 is set here only
            // if the axis is pure Z.
            setComponents4(rotation[0], rotation[1], rotation[2], rotation[3]);
        } else {
            Preconditions.throwIllegalStateWithMessage("Tfm3T2SR", "setSRT",
                "Rotation type unsupported: " + type);
        }
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
        // Only bits 0 to 2 of the source flags are merged in. Scale and rotation bits were already
        // set by the calls above, but the translation bit comes only from flags.
        dirtyFlags |= (flags & 7);
    }

    @Override
    public final void translateBy(int index, float sx, float sy, float sz) {
        if (index == 0) {
            // Index 0 treats the offset as local, so it is scaled first: with scaleX 2, an sx of 3
            // adds 6 to tx. Rotation is not applied to the offset.
            this.tx += this.scaleX * sx;
            this.ty += this.scaleY * sy;
        } else {
            this.tx += sx;
            this.ty += sy;
        }
        this.tz += sz;
        dirtyFlags |= 1;
    }

    @Override
    public void addAngle(int index, float angle, float ax, float ay, float az) {
        if ((angle != 0.0f) && (ax == 0.0f) && (ay == 0.0f)) {
            // index is ignored. Only nonzero angles about a pure Z axis change anything, and a
            // negative az subtracts: angle 1, adding 0.5 with az -1 gives 0.5.
            this.angle = az < 0.0f ? this.angle - angle : this.angle + angle;
            dirtyFlags |= 4;
        }
    }

    @Override
    protected void setFrom(Transform value) {
        // Throws ClassCastException for other subclasses. Transform.set reaches setFrom only when
        // the type masks match.
        setFrom((ScaleRotateTransform)value);
    }

    protected void setFrom(ScaleRotateTransform rhs) {
        super.setFrom(rhs);
        this.scaleX = rhs.scaleX;
        this.scaleY = rhs.scaleY;
        this.angle = rhs.angle;
    }

    @Override
    public final void transformVector(Vector3 src, int type) {
        // Only type 1 is transformed.
        if (type == 1) {
            // Uses scale and translation only; the angle does not enter this mapping.
            src.x = (src.x * this.scaleX) + this.tx;
            src.y = (src.y * this.scaleY) + this.ty;
            src.z += this.tz;
        }
    }

    @Override
    public final void toMatrix(float[] matrix, int transpose) {
        if (transpose == 0) {
            final float cos = (float)Math.cos(this.angle);
            final float sin = (float)Math.sin(this.angle);
            // Row-major scale-then-rotate, the product R·S, with the translation in the last
            // column (indices 3, 7, 11). At angle 0 the diagonal is scaleX, scaleY, 1.
            matrix[0] = this.scaleX * cos;
            matrix[1] = -sin * this.scaleY;
            matrix[2] = 0.0f;
            matrix[4] = this.scaleX * sin;
            matrix[5] = this.scaleY * cos;
            matrix[6] = 0.0f;
            matrix[8] = 0.0f;
            matrix[9] = 0.0f;
            matrix[10] = 1.0f;
            matrix[3] = this.tx;
            matrix[7] = this.ty;
            matrix[11] = this.tz;
            matrix[12] = 0.0f;
            matrix[13] = 0.0f;
            matrix[14] = 0.0f;
            matrix[15] = 1.0f;
        } else {
            Preconditions.throwUnimplemented("Tfm3T2SR", "getTransformMatrix");
        }
    }

    @Override
    public final void transformPoints(float points[], int start, int count, int stride) {
        // The fourth value of the first point decides for the whole batch: when it is 0, no point
        // is changed.
        if (points[start + 3] != 0) {
            // After two increments start sits on z, and adding stride - 2 lands on the next point.
            // With stride 4 and start 0, the next point begins at 4.
            final int ssTemp = stride - 4 + 2;
            for (int i = 0; i < count; i++) {
                points[start] = (points[start++] * this.scaleX) + this.tx;
                points[start] = (points[start++] * this.scaleY) + this.ty;
                points[start] += this.tz;
                start += ssTemp;
            }
        }
    }

    @Override
    public final void transformPointsStrided(float points[], int start, int count,
        int components, int stride) {
        switch (components) {
            case 1:
                // Two-component points: start advances once, then by stride - 1, so each point
                // begins stride past the previous one.
                final int ssTemp1 = stride - 2 + 1;
                for (int i = 0; i < count; i++) {
                    points[start] = (points[start++] * this.scaleX) + this.tx;
                    points[start] = (points[start] * this.scaleY) + this.ty;
                    start += ssTemp1;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public final void setScale(float sx, float sy, float sz) {
        this.scaleX = sx;
        this.scaleY = sy;
        dirtyFlags |= 2;
    }

    @Override
    public void setScaleComponent(int index, float val) {
        // The flag is set even for index 2, which has no Z scale to store. Any index other than 1
        // or 2 writes X.
        dirtyFlags |= 2;
        switch (index) {
            case 1:
                this.scaleY = val;
                break;
            case 2:
                break;
            default:
                this.scaleX = val;
        }
    }

    @Override
    public final void scaleBy(int index, float sx, float sy, float sz) {
        if (index == 1) {
            // Index 1 scales the whole transform, translation included: tx 3 with sx 2 becomes 6.
            // Other indexes scale only the linear part.
            this.tx *= sx;
            this.ty *= sy;
            this.tz *= sz;
        }
        this.scaleX *= sx;
        this.scaleY *= sy;
        dirtyFlags |= 2;
    }

    @Override
    public final void getScale(float[] tmp) {
        tmp[0] = this.scaleX;
        tmp[1] = this.scaleY;
        tmp[2] = 1.0f;
    }

    @Override
    public final void scalePoints(float[] src, int start, int count, int components, int stride) {
        switch (components) {
            case 1:
                // Same walk and mapping as transformPoints, but without the fourth-value check.
                final int ssTemp1 = stride - 3 + 1;
                for (int i = 0; i < count; i++) {
                    src[start] = (src[start++] * this.scaleX) + this.tx;
                    src[start] = (src[start++] * this.scaleY) + this.ty;
                    src[start] += this.tz;
                    start += ssTemp1;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public float getScaleComponent(int index) {
        switch (index) {
            case 0:
                return this.scaleX;
            case 1:
                return this.scaleY;
            default:
                return 1.0f;
        }
    }

    @Override
    public final void setUniformScale(float scale) {
        this.scaleX = scale;
        this.scaleY = scale;
        dirtyFlags |= 2;
    }

    @Override
    public void setAngleComponent(int index, float value) {
        this.angle = value;
        // Clearing bit 4 when the angle is 0 lets scaleVector take the cheaper unrotated path. The
        // cast is needed because the bitwise result is an int.
        dirtyFlags = (short)(value == 0.0f ? (dirtyFlags & ~4) :
            (dirtyFlags | 4));
    }

    @Override
    public void getScaleVector(Vector3 dst) {
        dst.x = this.scaleX;
        dst.y = this.scaleY;
        dst.z = 1.0f;
    }

    @Override
    public void getRotation(float[] tmp) {
        tmp[0] = this.angle;
        tmp[1] = 0.0f;
        tmp[2] = 0.0f;
        tmp[3] = 1.0f;
    }

    @Override
    public float getAngle(int index) {
        if (index == 2) {
            return this.angle;
        } else {
            return 0.0f;
        }
    }

    @Override
    public final void scaleVector(Vector3 value) {
        // The absolute value of each entry of the rotated scale matrix times the extents gives the
        // extents of the rotated box. At angle 0 this gives x·|scaleX|, y·|scaleY|. The unrotated
        // branch multiplies without taking absolute values.
        if ((dirtyFlags & 4) != 0) {
            final float cos = (float)Math.cos(this.angle);
            final float sin = (float)Math.sin(this.angle);
            final float x = value.x;
            value.x = (Math.abs(this.scaleX * cos) * x) +
                (Math.abs(this.scaleY * -sin) * value.y);
            value.y = (Math.abs(this.scaleX * sin) * x) +
                (Math.abs(this.scaleY * cos) * value.y);
        } else if ((dirtyFlags & 2) != 0) {
            value.x *= this.scaleX;
            value.y *= this.scaleY;
        }
    }

    @Override
    public Transform obtain(int pool) {
        // Slots are created lazily. More than 16 outstanding obtains index past the array and
        // throw ArrayIndexOutOfBoundsException.
        if (pool2[poolIndex2] == null) {
            pool2[poolIndex2] = new ScaleRotateTransform();
        }
        return pool2[poolIndex2++];
    }

    @Override
    public final void reset() {
        // The superclass reset zeroes the translation and all flags, including the scale and
        // rotation bits. The fields that TranslateTransform does not know about are then restored
        // to identity here.
        super.reset();
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.angle = 0.0f;
    }

    @Override
    public void release(int pool) {
        // Any instance may release, and nothing checks which one was obtained; the next obtain
        // hands back that same slot.
        --poolIndex2;
    }

    @Override
    public final float getScaleLimit() {
        // Returns Float.MAX_VALUE as soon as either axis scale differs from 1, and 1 otherwise.
        return ((this.scaleX != 1.0f) ||
            (this.scaleY != 1.0f)) ? Float.MAX_VALUE : 1.0f;
    }

    @Override
    public final float getMaxScale() {
        // Clamped below at 1, so scales of 0.5 and 0.8 give 1. getMaxAxisScale would give 0.8 for
        // the same scales.
        return Math.max(1.0f, Math.max(this.scaleX, this.scaleY));
    }

    @Override
    public final float getMaxAxisScale() {
        return Math.max(this.scaleX, this.scaleY);
    }

    @Override
    public Object copy() {
        // The copy constructor chain also copies the type mask and dirtyFlags.
        return new ScaleRotateTransform(this);
    }
}
