package com.b.e.n.scene;

import com.b.e.al.input.InputManager;

/**
 * Camera zoom state with target and smoothed bounds.
 */
public class Camera {

    // owning input manager
    private final InputManager owner;

    // target bounds and smoothed bounds
    private Bounds target;
    private Bounds smoothed;

    // zoom and offset
    private float zoom;
    private float offset;

    /**
     * @param owner
     */
    public Camera(InputManager owner) {
        this.target = new Bounds();
        // The smoothed bounds start from the target bounds.
        this.smoothed = new Bounds(this.target);
        this.owner = owner;
    }

    /**
     * @return zoom parameter
     */
    public final float getZoom() {
        return zoom;
    }

    /**
     * @param zoom zoom value
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * @param offset the offset
     */
    public void setOffset(float offset) {
        this.offset = offset;
    }

    /**
     * @return whether zoom > 0.0f
     */
    public final boolean isZoomed() {
        // Zero and negative zoom both count as not zoomed.
        return zoom > 0.0f;
    }

    /**
     * Whether a DualPanel camera draws both eyes even outside a stereo display mode
     * (TransformedNode.draw); that is the case while a zoom is set.
     */
    public final boolean supportsStereo() {
        return isZoomed();
    }

    /**
     * @return the target bounds
     */
    public final Bounds getTarget() {
        return target;
    }

    /**
     * @return the smoothed bounds
     */
    public final Bounds getSmoothed() {
        return smoothed;
    }

}
