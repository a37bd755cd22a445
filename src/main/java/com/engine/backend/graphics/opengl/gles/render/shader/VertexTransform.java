/*
 * A light that writes its shader data as four 4-float vectors, 16 floats, into a destination array
 * at a given offset. The color comes from getMixedColor, scaled by intensity. Mode 0 puts the
 * color first, two zero vectors from tmpVecB, then defaultMatrix. Other modes put zeros first, the
 * color twice, then a normalized position or direction transformed by the given transform.
 */
package com.engine.backend.graphics.opengl.gles.render.shader;

import com.util.array.PrimitiveArrays;
import com.b.e.q.transform2.SimpleTransform;
import com.game.engine.math.vector.Vector3;
import com.game.engine.math.vector.Vector4Math;
import com.b.e.view.ColorMath;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.SpotLight;

public class VertexTransform extends SpotLight {

    /**
     * Static scratch vectors shared by all instances. tmpVecB is never written, so it stays all
     * zeros.
     */
    private static final float[] tmpVecA = new float[4];

    private static final float[] tmpVecB = new float[4];

    private static final float[] tmpTexMatrix = new float[4];

    public VertexTransform(VertexTransform transform) {
        super(transform);
    }

    VertexTransform(NodeFactory context) {
        super(context);
    }

    void writeVertexData(SimpleTransform transform, float[] dst, int offset) {
        int mode = lightType;
        float[] data = tmpTexMatrix;
        int value = getMixedColor();
        ColorMath.writeFloatPixel(value, 2, data, 0);
        // The scaling call is skipped when intensity is exactly 1.
        if (intensity != 1.0f) {
            PrimitiveArrays.scaleFloats(data, intensity, 0, 3);
        }
        if (mode == 0) {
            Vector4Math.copyAt(dst, offset + 0, data, 0);
            Vector4Math.copyAt(dst, offset + 4, tmpVecB, 0);
            Vector4Math.copyAt(dst, offset + 8, tmpVecB, 0);
            Vector4Math.copyAt(dst, offset + 12, VertexTransform.defaultMatrix, 0);
        } else {
            float[] vecA = tmpVecA;
            Vector4Math.copyAt(dst, offset + 0, tmpVecB, 0);
            Vector4Math.copyAt(dst, offset + 4, data, 0);
            Vector4Math.copyAt(dst, offset + 8, data, 0);
            // mode 2 transforms the position as a point, other modes the default direction as a vector
            if (mode == 2) {
                Vector4Math.copy(vecA, VertexTransform.defaultMatrix);
                transform.scalePoints(vecA, 0, 1, 1, 3);
            } else {
                Vector4Math.copy(vecA, VertexTransform.defaultDirection);
                transform.scalePoints(vecA, 0, 1, 0, 3);
            }
            // The xyz part is normalized by its length; a zero-length result makes the components
            // non-finite.
            Vector4Math.scale3(vecA, 1f / Vector3.length(vecA[0], vecA[1], vecA[2]));
            Vector4Math.copyAt(dst, offset + 12, vecA, 0);
        }
    }

    @Override
    public Object copy() {
        return new VertexTransform(this);
    }
}
