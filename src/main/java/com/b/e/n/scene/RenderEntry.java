/*
 * One numbered slot holding a dirty flag, an optional SpotLight and a Matrix4; reset, also run by
 * the constructor, clears the flag and the light and resets a non-identity transform.
 */
package com.b.e.n.scene;

import com.b.e.q.transform2.Matrix4;
import com.b.e.q.transform2.Transform;

public class RenderEntry {
    public boolean dirty;
    public SpotLight light;
    public final int index;
    public final Transform buffer;

    public RenderEntry(int differentTimeSteps) {
        this.index = differentTimeSteps;
        this.buffer = new Matrix4();
        this.reset();
    }

    public void reset() {
        this.dirty = false;
        this.light = null;
        if (!this.buffer.isIdentity()) {
            this.buffer.reset();
        }

    }
}
