/*
 * Stores a 3D translation in the public fields tx, ty and tz, with bit 1 of dirtyFlags marking it
 * as set. Setters and translateBy set that bit, while clearTranslation and reset clear it. Points
 * and vectors are shifted in place by the translation, and toMatrix writes it into a 4x4 array in
 * either layout. obtain and release hand out instances from a static stack of 16 that all callers
 * share. ScaleRotateTransform extends this class with scale and angle.
 */
package com.b.e.q.transform2;

import com.b.e.numeric.MathUtils;
import com.b.e.q.geom.Sphere3D;
import com.game.engine.math.vector.Vector3;

/**
 * The basic transform for translations.
 */
public class TranslateTransform extends BaseTransform {
    /**
     * Reusable instances handed out by {@link #obtain(int)} and given back by {@link #release(int)}.
     */
    private static final Transform[] pool = new Transform[16];
    /**
     * Next free slot in the pool. It is shared by every caller, so obtain and release pairs must
     * nest like a stack.
     */
    private static int poolIndex;

    public float tx;
    public float ty;
    public float tz;

    protected TranslateTransform(int type) {
        // ORing in 1 gives every subclass the translation bit in its type mask.
        super(type | 1);
    }

    public TranslateTransform() {
        this(1);
    }

    public TranslateTransform(TranslateTransform rhs) {
        super(rhs);
        this.tx = rhs.tx;
        this.ty = rhs.ty;
        this.tz = rhs.tz;
    }

    @Override
    public int decompose(Vector3 s, float[] rotation, Vector3 t) {
        s.x = 1.0f;
        s.y = 1.0f;
        s.z = 1.0f;
        System.arraycopy(MathUtils.identityVector4, 0, rotation, 0, 4);
        t.x = tx;
        t.y = ty;
        t.z = tz;
        // Scale and rotation are the identity. The value 2 tags the rotation format, matching what
        // ScaleRotateTransform.setFromDecomposed accepts.
        return 2;
    }

    @Override
    public final void setX(float value) {
        tx = value;
        dirtyFlags |= 1;
    }

    @Override
    public final void setTranslation(float sx, float sy, float sz) {
        tx = sx;
        ty = sy;
        tz = sz;
        dirtyFlags |= 1;
    }

    @Override
    public void setFromDecomposed(float sx, float sy, float sz, float[] rotation,
        int type, float tx, float ty, float tz, int flags) {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
        // Scale and rotation arguments are ignored because nothing stores them. ORing never clears
        // a translation bit that is already set.
        dirtyFlags |= (flags & 1);
    }

    @Override
    public final void setComponent(int index, float component) {
        // Any index other than 1 or 2, such as 5 or -1, writes tx.
        dirtyFlags |= 1;
        switch (index) {
            case 1:
                this.ty = component;
                break;
            case 2:
                this.tz = component;
                break;
            case 0:
            default:
                this.tx = component;
                break;
        }
    }

    @Override
    public void translateBy(int index, float sx, float sy, float sz) {
        this.tx += sx;
        this.ty += sy;
        this.tz += sz;
        dirtyFlags |= 1;
    }

    @Override
    public final void addTo(Sphere3D position) {
        position.x += this.tx;
        position.y += this.ty;
        position.z += this.tz;
    }

    @Override
    protected void setFrom(Transform value) {
        // Throws ClassCastException for a non-translation type. The flags are replaced, not
        // merged.
        TranslateTransform rhs = (TranslateTransform)value;
        this.tx = rhs.tx;
        this.ty = rhs.ty;
        this.tz = rhs.tz;
        this.dirtyFlags = value.dirtyFlags;
    }

    /**
     * Sets the internal values to match those of the input transform.
     * @param rhs The transform to copy values from.
     */
    protected void setFrom(TranslateTransform rhs) {
        this.tx = rhs.tx;
        this.ty = rhs.ty;
        this.tz = rhs.tz;
        this.dirtyFlags = rhs.dirtyFlags;
    }

    @Override
    public void transformVector(Vector3 src, int type) {
        // Only type 1 is translated.
        if (type == 1) {
            // Only type 1 adds the translation; any other type leaves src unchanged.
            src.x += this.tx;
            src.y += this.ty;
            src.z += this.tz;
        }
    }

    @Override
    public void toMatrix(float[] matrix, int transpose) {
        // Layout 0 is row-major with the translation in the last column (indices 3, 7, 11). Any
        // other value places it in the bottom row (indices 12 to 14).
        if (transpose == 0) {
            matrix[0] = 1.0f;
            matrix[1] = 0.0f;
            matrix[2] = 0.0f;
            matrix[4] = 0.0f;
            matrix[5] = 1.0f;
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
            matrix[0] = 1.0f;
            matrix[1] = 0.0f;
            matrix[2] = 0.0f;
            matrix[4] = 0.0f;
            matrix[5] = 1.0f;
            matrix[6] = 0.0f;
            matrix[8] = 0.0f;
            matrix[9] = 0.0f;
            matrix[10] = 1.0f;
            matrix[3] = 0.0f;
            matrix[7] = 0.0f;
            matrix[11] = 0.0f;
            matrix[12] = this.tx;
            matrix[13] = this.ty;
            matrix[14] = this.tz;
            matrix[15] = 1.0f;
        }
    }

    @Override
    public void transformPoints(float points[], int start, int count, int stride) {
        // When the first point's fourth value is 0, no point in the batch is translated.
        if (points[start + 3] != 0.0f) {
            // After two increments start is at z, and adding stride - 2 reaches the next point.
            // With stride 4 and start 0, points begin at 0, 4, 8 and so on.
            final int ssTemp = stride - 4 + 2;
            for (int i = 0; i < count; i++) {
                points[start++] += tx;
                points[start++] += ty;
                points[start] += tz;
                start += ssTemp;
            }
        }
    }

    @Override
    public void transformPointsStrided(float points[], int start, int count, int components,
        int stride) {
        switch (components) {
            case 1:
                // Two-component points: only x and y are shifted, and the step of stride - 1
                // follows the single increment.
                final int ssTemp1 = stride - 2 + 1;
                for (int i = 0; i < count; i++) {
                    points[start++] += tx;
                    points[start] += ty;
                    start += ssTemp1;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public float getComponent(int index) {
        switch (index) {
            case 1:
                return this.ty;
            case 2:
                return this.tz;
            case 0:
            default:
                return this.tx;
        }
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void scaleBy(int index, float sx, float sy, float sz) {
        // Only index 0 scales the translation, so tx 3 with sx 2 becomes 6. Other indexes change
        // nothing because no scale is stored.
        if (index == 0) {
            this.tx *= sx;
            this.ty *= sy;
            this.tz *= sz;
        }
    }

    @Override
    public void readVector(Vector3 v) {
        v.x = this.tx;
        v.y = this.ty;
        v.z = this.tz;
    }

    @Override
    public void getTranslationAt(float[] tmp, int index) {
        tmp[index + 0] = tx;
        tmp[index + 1] = ty;
        tmp[index + 2] = tz;
    }

    @Override
    public void scalePoints(float[] src, int start, int count, int components, int stride) {
        switch (components) {
            case 1:
                // Same walk as transformPoints, without the fourth-value check.
                final int ssTemp1 = stride - 3 + 1;
                for (int i = 0; i < count; i++) {
                    src[start++] += tx;
                    src[start++] += ty;
                    src[start] += tz;
                    start += ssTemp1;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Transform obtain(int pool) {
        // Qualified with the class name because the parameter named pool hides the static array.
        // The parameter itself is unused. More than 16 outstanding obtains index past the array
        // and throw ArrayIndexOutOfBoundsException.
        if (TranslateTransform.pool[poolIndex] == null) {
            TranslateTransform.pool[poolIndex] = new TranslateTransform();
        }
        return TranslateTransform.pool[poolIndex++];
    }

    @Override
    public void reset() {
        this.tx = 0.0f;
        this.ty = 0.0f;
        this.tz = 0.0f;
        // Clears every flag bit, including any a subclass set.
        dirtyFlags = 0;
    }

    @Override
    public void release(int pool) {
        // Any instance may release, and nothing checks which one was obtained; the most recently
        // obtained slot is handed out again next.
        --poolIndex;
    }

    @Override
    public void clearTranslation() {
        this.tx = 0.0f;
        this.ty = 0.0f;
        this.tz = 0.0f;
        // Only bit 1 is cleared, so a subclass keeps its scale and rotation bits.
        dirtyFlags &= ~1;
    }

    @Override
    public void negate() {
        // Runs whenever any flag is set, even if only a subclass's scale or rotation is. Only the
        // translation is negated.
        if ((dirtyFlags != 0)) {
            this.tx = -this.tx;
            this.ty = -this.ty;
            this.tz = -this.tz;
        }
    }

    @Override
    public Object copy() {
        return new TranslateTransform(this);
    }
}
