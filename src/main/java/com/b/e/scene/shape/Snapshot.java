/*
 * Captures a Transform with one decompose call, which fills the scale, rotation and translation
 * fields and returns the rotation type; toString then flattens them for ShapeEntry's transform
 * attribute.
 */
package com.b.e.scene.shape;

import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector3;

/**
 * The parts of a node's local transform as a saved level stores them: translation, scale and the
 * rotation (angle then axis, in the format decompose reports).
 */
public class Snapshot {
    public final Vector3 translation = new Vector3();
    public final Vector3 scale = new Vector3();
    public final float[] rotation = new float[4];
    public final int rotationType;

    private Snapshot(Transform transform) {
        // Field initializers run before this body, so decompose writes into objects that already
        // exist.
        rotationType = transform.decompose(scale, rotation, translation);
    }

    public static Snapshot from(Transform transform) {
        return new Snapshot(transform);
    }

    /** The values as a comma list: translation, scale, rotation type, rotation. */
    public String toString() {
        StringBuffer text = new StringBuffer();
        text.append(translation.x).append(',').append(translation.y).append(',').append(translation.z).append(',');
        text.append(scale.x).append(',').append(scale.y).append(',').append(scale.z).append(',').append(rotationType);
        // The result always has 11 numbers: three for translation, three for scale, the type, and
        // four rotation values.
        for (int i = 0; i < rotation.length; i++)
            text.append(',').append(rotation[i]);
        return text.toString();
    }
}
