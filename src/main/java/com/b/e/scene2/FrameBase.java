package com.b.e.scene2;

import com.b.e.scene.SceneNode;

/**
 * Abstract class for frame based elements of kind 504.
 */
public abstract class FrameBase extends SceneNode {

    /**
     * Instantiates a new frame element.
     *
     * @param layer
     *            the layer
     * @param subKind
     *            the sub kind
     */
    protected FrameBase(final SceneBase layer, final int subKind) {
        // Every subclass is fixed to kind 504; only the sub kind varies.
        super(layer, 504, subKind);
    }
}
