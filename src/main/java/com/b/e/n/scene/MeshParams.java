package com.b.e.n.scene;

import com.b.e.q.transform2.SimpleTransform;
import com.b.e.q.transform2.UniformScale;

/**
 * parameter cache, can be reused for quick-setting node state
 */
public class MeshParams {

    public Material material;
    public RenderKey renderState;
    public SimpleTransform transform;
    public UniformScale tint;
    public boolean hide;
    public float[] uvs;
    public boolean outside;

    /**
     * ctor - triggers reset
     */
    public MeshParams() {
        // Starts with every field cleared.
        reset();
    }

    /**
     * clears all refs
     */
    public void reset() {
        this.material = null;
        this.renderState = null;
        this.transform = null;
        this.tint = null;
        this.hide = false;
        this.uvs = null;
        this.outside = false;
    }

}
