/*
 * Keeps one uniform scale factor next to the inherited translation tx, ty, tz, and transforms
 * points and vectors directly from them without building a matrix. Per-axis scale setters keep
 * only the x factor. decompose reports identity rotation and returns 2; getType returns 1.
 */
package com.b.e.q.transform2;

import com.b.e.numeric.MathUtils;
import com.game.engine.math.vector.Vector3;

public class UniformScale extends TranslateTransform {

    /**
     * 1 means no scaling; reset restores it.
     */
    public float scale = 1.0f;


    public UniformScale() {
        super(2);
    }

    public UniformScale(UniformScale transform)
    {
        super(transform);
        scale = transform.scale;
    }
    
    /**
     * rotation must hold at least four floats; it always receives the identity vector.
     */
    @Override
    public final int decompose(Vector3 scale, float[] rotation, Vector3 translation)
    {
        scale.x = this.scale;
        scale.y = this.scale;
        scale.z = this.scale;
        System.arraycopy(MathUtils.identityVector4, 0, rotation, 0, 4);
        translation.x = tx;
        translation.y = ty;
        translation.z = tz;
        return 2;
    }

    /**
     * Only sx survives through setScale; values and stride are ignored and only flag bits 1 and 2
     * are kept.
     */
    @Override
    public void setFromDecomposed(float sx, float sy, float sz, float[] values, int stride, float tx, float ty, float tz, int flags)
    {
        setScale(sx, sy, sz);
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
        dirtyFlags |= (flags & 3);
    }

    /**
     * Axis 0 scales the deltas by the factor first: with scale 2, translateBy(0, 3, 0, 0) adds 6
     * to tx; any other axis adds them as given.
     */
    @Override
    public final void translateBy(int axis, float tx, float ty, float tz)
    {
        if(axis == 0)
        {
            this.tx += scale * tx;
            this.ty += scale * ty;
            this.tz += scale * tz;
        }
        else 
        {
            this.tx += tx;
            this.ty += ty;
            this.tz += tz;
        }
        dirtyFlags |= 1;
    }

    @Override
    protected void setFrom(Transform input) {
        copyFrom((UniformScale)input);
    }


    /**
     * Copies the inherited state through super.setFrom, then the factor.
     */
    protected void copyFrom(UniformScale input)
    {
        super.setFrom(input);
        scale = input.scale;
    }

    @Override
    public Object copy() {
        return new UniformScale(this);
    }

    @Override
    public final void transformVector(Vector3 result, int type)
    {
        // Only type 1 changes result; other types leave it as it was.
        if(type == 1) result.multiplyAdd(scale, tx, ty, tz);
    }


    /**
     * Type 0 keeps the upper 3x3 at identity and puts the scaled translation in elements 3, 7 and
     * 11; other types put the factor on the diagonal and the raw translation in 12, 13 and 14.
     * With scale 2 and translation (1, 0, 0), type 0 gives matrix[3] = 2 and matrix[0] = 1,
     * otherwise matrix[0] = 2 and matrix[12] = 1.
     */
    @Override
    public final void toMatrix(float[] matrix, int type) {
        if(type == 0)
        {
            matrix[0] = 1.0f;
            matrix[1] = 0.0f;
            matrix[2] = 0.0f;
            matrix[4] = 0.0f;
            matrix[5] = 1.0f;
            matrix[6] = 0.0f;
            matrix[8] = 0.0f;
            matrix[9] = 0.0f;
            matrix[10] = 1.0f;

            matrix[3] = scale * tx;
            matrix[7] = scale * ty;
            matrix[11] = scale * tz;

            matrix[12] = 0.0f;
            matrix[13] = 0.0f;
            matrix[14] = 0.0f;
            matrix[15] = 1.0f;
        } else {
            float scale = this.scale;
            matrix[0] = scale;
            matrix[1] = 0.0f;
            matrix[2] = 0.0f;
            matrix[4] = 0.0f;
            matrix[5] = scale;
            matrix[6] = 0.0f;
            matrix[8] = 0.0f;
            matrix[9] = 0.0f;
            matrix[10] = scale;

            matrix[3] = 0.0f;
            matrix[7] = 0.0f;
            matrix[11] = 0.0f;

            matrix[12] = tx;
            matrix[13] = ty;
            matrix[14] = tz;
            matrix[15] = 1.0f;
        }
    }

    @Override
    public final void transformPoints(float[] points, int position, int count, int stride)
    {
        // The fourth float of the first point decides for the whole batch; when it is 0 nothing
        // changes.
        if(points[position + 3] != 0.0f)
        {
            // The loop steps position twice within a point, so adding stride - 2 reaches the next
            // one; with stride 4 the points start at 0, 4, 8.
            final int adjs = stride - 3 + 1;
            for (int i = 0; i < count; i++)
            {
                points[position] = (scale * points[position]) + tx;
                position++;
                points[position] = (scale * points[position]) + ty;
                position++;
                points[position] = (scale * points[position]) + tz;
                position += adjs;
            }
        }
    }

    @Override
    public final void transformPointsStrided(float[] points, int position, int count, int type, int stride)
    {
        if(type == 1)
        {
            // Two floats per point: one step inside plus stride - 1 advances each point by stride;
            // with stride 2, x sits at 0, 2, 4.
            final int adjs = stride - 2 + 1;
            for (int i = 0; i < count; i++)
            {
                points[position] = (scale * points[position]) + tx;
                position++;
                points[position] = (scale * points[position]) + ty;
                position += adjs;
            }
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Only x is kept; y and z are dropped.
     */
    @Override
    public final void setScale(float x, float y, float z)
    {
        this.scale = x;
        dirtyFlags |= 2;
    }

    @Override
    public final void scaleBy(int axis, float x, float y, float z)
    {
        // Axis 1 also scales the translation per axis, but the factor is multiplied by x alone, so
        // scaleBy(1, 2, 3, 4) triples ty yet only doubles scale.
        if(axis == 1)
        {
            tx *= x;
            ty *= y;
            tz *= z;
        }
        scale *= x;
        dirtyFlags |= 2;
    }

    @Override
    public final void getScale(float[] results) {
        results[0] = scale;
        results[1] = scale;
        results[2] = scale;
    }

    /**
     * Same stepping as transformPoints, applied only for type 1 and adding translation as well as
     * scale.
     */
    @Override
    public final void scalePoints(float[] points, int position, int count, int type, int stride)
    {
        if(type == 1)
        {
            final int adjs = stride - 3 + 1;
            for (int i = 0; i < count; i++)
            {
                points[position] = (scale * points[position]) + tx;
                position++;
                points[position] = (scale * points[position]) + ty;
                position++;
                points[position] = (scale * points[position]) + tz;
                position += adjs;
            }
        }
    }

    /**
     * Every index returns the single factor.
     */
    @Override
    public float getScaleComponent(int component) {
        return scale;
    }

    @Override
    public final void setUniformScale(float scale)
    {
        this.scale = scale;
        dirtyFlags |= 2;
    }

    @Override
    public void getScaleVector(Vector3 result)
    {
        result.setAll(scale);
    }

    @Override
    public final void reset() {
        super.reset();
        scale = 1.0f;
    }
    
    /**
     * Returns the factor even when bit 2 is clear.
     */
    @Override
    public final float getScaleLimit()
    {
        return scale;
    }


    @Override
    public final float getMaxScale()
    {
        return scale;
    }

    @Override
    public final float getMaxAxisScale()
    {
        return scale;
    }
}
