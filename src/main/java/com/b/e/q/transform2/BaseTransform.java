/*
 * Abstract base for transforms that store no rotation or scale: the rotation and vector setters do
 * nothing, and every scale read reports 1 on each axis, so subclasses override only what they
 * store. create maps type code 4 to a TranslateTransform and returns null for any other code.
 */
package com.b.e.q.transform2;

import com.game.engine.math.vector.Vector3;

public abstract class BaseTransform extends Transform {
    protected BaseTransform(int type) {
        super(type);
    }

    public BaseTransform(BaseTransform rhs) {
        super(rhs);
    }

    public static BaseTransform create(int transformType) {
        switch (transformType) {
            case 4:
                return new TranslateTransform();
            default:
                return null;
        }
    }

    @Override
    public void addAngle(int index, float angle, float ax, float ay, float az) {
    }

    @Override
    public void getScale(float[] dst) {
        dst[0] = 1.0f;
        dst[1] = 1.0f;
        dst[2] = 1.0f;
    }

    @Override
    public float getScaleComponent(int index) {
        return 1.0f;
    }

    @Override
    public void setComponentVector(int index, float x, float y, float z) {
    }

    @Override
    public void getScaleVector(Vector3 dst) {
        dst.setAll(1.0f);
    }
}
