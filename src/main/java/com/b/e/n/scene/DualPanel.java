/*
 * Stereo camera that owns two child cameras, one per eye, at child indices 0 and 1. Width (the eye
 * separation) and height record pending work as bits in group 7: bit 256 asks layoutChildren to
 * rebuild both frusta, and bit 512 asks applyLayout to re-translate the eyes. getChild3 resolves
 * any pending bits before it returns a child, so callers get an up-to-date eye camera. setEnabled
 * and invalidate3 are forwarded to both children.
 */
package com.b.e.n.scene;

import com.b.e.q.transform2.Transform;
import com.b.e.scene.Scene;

public class DualPanel extends PerspectiveCamera {
    /**
     * Static scratch shared by every instance; layoutChildren copies each eye's bounds into it
     * just before the frustum call.
     */
    private static final Bounds scratchBounds = new Bounds();
    private float width;
    private float height;

    protected DualPanel(Scene scene) {
        super(scene, 1);
        this.initChildren(2, false);
        RenderPipeline pipeline = this.getSceneRoot();
        NodeFactory factory = this.getOwnerContext();
        PerspectiveCamera left = (PerspectiveCamera) factory.createTyped(402, 0);
        PerspectiveCamera right = (PerspectiveCamera) factory.createTyped(402, 0);
        int stereoMode = pipeline.getDrawList().getIntValue("stereo3DType");
        // With stereo3DType 4, both eye cameras get bit 8 set in group 7.
        if (stereoMode == 4) {
            left.setBits(7, 8);
            right.setBits(7, 8);
        }

        this.setChild(0, left);
        this.setChild(1, right);
    }

    protected DualPanel(DualPanel dualPanel) {
        super(dualPanel);
        this.width = dualPanel.width;
        this.height = dualPanel.height;
    }

    private void setChildScale(int idx, float dimen) {
        PerspectiveCamera layer = (PerspectiveCamera) this.getChildAt(idx);
        Transform offset = layer.getTransformForUpdate();
        // Reset first, so the offset replaces any earlier translation instead of adding to it.
        offset.reset();
        offset.translateBy(1, dimen, 0.0F, 0.0F);
    }

    private void applyLayout() {
        // Eyes sit symmetrically about the centre: width 6 moves eye 0 by -3 and eye 1 by +3.
        float off = this.width / 2.0F;
        this.setChildScale(0, -off);
        this.setChildScale(1, off);
        // Clearing 512 stops getChild3 from reapplying the offsets until setWidth sets the bit
        // again.
        this.clearBits(7, 512);
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        ((PerspectiveCamera) this.getChildAt(0)).setEnabled(enable);
        ((PerspectiveCamera) this.getChildAt(1)).setEnabled(enable);
    }

    public void setWidth(float width) {
        this.width = width;
        // 768 is 256 plus 512, so a width change asks for both a frustum rebuild and a
        // re-translation of the eyes.
        this.setBits(7, 768);
    }

    /** The eyes sit half the separation left and right of the centre (setWidth). */
    public final void setEyeSeparation(float separation) {
        this.setWidth(separation);
    }

    public void setHeight(float height) {
        this.height = height;
        this.setBits(7, 256);
    }

    @Override
    public void setFlags(int flags) {
        // Bit 256 is always added, so any flag change also marks the frusta for rebuild.
        super.setFlags(flags | 256);
    }

    public PerspectiveCamera getChild3(int key) {
        // Frusta are rebuilt before the eye translations are applied.
        if (this.hasAnyBit(7, 256)) {
            this.layoutChildren();
        }

        if (this.hasAnyBit(7, 512)) {
            this.applyLayout();
        }

        return (PerspectiveCamera) this.getChildAt(key);
    }

    @Override
    public void invalidate3() {
        super.invalidate3();
        ((PerspectiveCamera) this.getChildAt(0)).invalidate3();
        ((PerspectiveCamera) this.getChildAt(1)).invalidate3();
    }

    protected void layoutChildren() {
        Camera tuner = this.getSceneRoot().getTextureFactory();
        Bounds target = tuner.getTarget();
        Bounds smoothed = tuner.getSmoothed();
        PerspectiveCamera left = (PerspectiveCamera) this.getChildAt(0);
        PerspectiveCamera right = (PerspectiveCamera) this.getChildAt(1);
        float aspect = this.getAspect();
        float halfOff = this.width / 2;
        float height = this.height;
        float aspectX = this.getAspectX();
        float near = this.getNearPlane();
        float height2 = this.getFocalOffset();
        // A non-zero right edge on target selects explicit bounds, target for the left eye and
        // smoothed for the right. Otherwise both eyes use offset frusta shifted by half the width,
        // e.g. width 0.06 gives -0.03 and +0.03.
        if (target.right() != 0) {
            Bounds bounds = DualPanel.scratchBounds;
            bounds.copyFrom(target);
            left.setBoundsFrustum(bounds, aspectX, near, height2, height, -0.0F);
            bounds.copyFrom(smoothed);
            right.setBoundsFrustum(bounds, aspectX, near, height2, height, 0.0F);
        } else {
            left.setOffsetFrustum(aspect, aspectX, near, height2, height, -halfOff);
            right.setOffsetFrustum(aspect, aspectX, near, height2, height, halfOff);
        }

        // Ends the rebuild that setWidth, setHeight or setFlags requested.
        this.clearBits(7, 256);
    }

    @Override
    public Object copy() {
        return new DualPanel(this);
    }
}
