/*
 * An opacity and color state that keeps a derived RGBA copy of matrix entries 4 to 7, with alpha
 * multiplied into the last one. The copy is rebuilt lazily in writeTo. setScale, setColumn(1) and
 * a changed alpha mark it dirty. writeTo copies the whole matrix into the target and then
 * overwrites entries 4 to 7 with the RGBA copy.
 */
package com.engine.backend.graphics.opengl.gles.render.shader;

import com.b.e.view.ColorMath;
import com.b.e.n.scene.NodeFactory;
import com.lannonia.fixed.state.MatrixTransform;

public class OpacityState extends MatrixTransform {

    private float[] rgba = new float[4];

    private boolean dirty = true;

    private float alpha = 1f;

    public OpacityState() {
        this((NodeFactory) null);
    }

    public OpacityState(OpacityState transform) {
        super(transform);
        System.arraycopy(transform.rgba, 0, rgba, 0, rgba.length);
        dirty = transform.dirty;
        alpha = transform.alpha;
    }

    public OpacityState(NodeFactory context) {
        super(context);
    }

    /**
     * Writes four packed colors as floats at offsets 0, 4, 8 and 12, and zero at 16, so data needs
     * at least 17 entries.
     */
    public static void fillDefaults(float[] data) {
        ColorMath.writeFloatPixel(3355443, 2, data, 0);
        ColorMath.writeFloatPixel(-3355444, 2, data, 4);
        ColorMath.writeFloatPixel(0, 2, data, 8);
        ColorMath.writeFloatPixel(0, 2, data, 12);
        data[16] = 0.0f;
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        dirty = true;
    }

    @Override
    public void setColumn(int column, float value, float d, float e) {
        super.setColumn(column, value, d, e);
        if (column == 1)
            dirty = true;
    }

    /**
     * For example, matrix[7] = 1 with alpha 0.5 gives rgba[3] = 0.5. data must hold at least
     * matrix.length entries and at least 8.
     */
    public void writeTo(float[] data, boolean cachedEntry) {
        if (dirty) {
            dirty = false;
            rgba[0] = matrix[4];
            rgba[1] = matrix[5];
            rgba[2] = matrix[6];
            rgba[3] = matrix[7] * alpha;
        }
        System.arraycopy(matrix, 0, data, 0, matrix.length);
        System.arraycopy(rgba, 0, data, 4, 4);
    }

    /**
     * Returns true only when the alpha changed and the state is not enabled. An enabled state
     * still marks itself dirty but returns false.
     */
    boolean updateAlpha(float a) {
        if (a != alpha) {
            alpha = a;
            dirty = true;
            return !enabled;
        }
        return false;
    }

    @Override
    public Object copy() {
        return new OpacityState(this);
    }
}
