/*
 * Abstract 3D drawing surface that queues per-light entries and flushes them through subclass
 * hooks. drawObjects resets the counters and copies each non-null light and its transform into the
 * preallocated layers array, capped at the pipeline's maximum light count. flushLayers then passes
 * each dirty entry to renderLayer. For lights whose type is not 0, it first combines
 * secondaryState with the entry's matrix. bindNode caches the current camera and rebinds only when
 * needed. The 2D calls (fillRect, drawRect, strokeRect and the image draws) alternate between two
 * prebuilt layers of each kind.
 */
package com.b.e.n.scene;

import com.util.array.ObjectList;
import com.app.log.Preconditions;
import com.b.e.q.geom.Rect2D;
import com.b.e.q.scene.PickHelper;
import com.b.e.q.transform.IdentityTransform;
import com.b.e.q.transform2.ArrayStack;
import com.b.e.q.transform2.DefaultPaint;
import com.b.e.q.transform2.Matrix4;
import com.b.e.q.transform2.SimpleTransform;
import com.b.e.q.transform2.Transform;
import com.b.e.q.transform2.TransformStack;
import com.b.e.scene.SceneNode;
import com.b.e.view.ColorMath;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.DrawCallback;
import com.zaldarel.draw.PanelBase;
import com.b.e.n.d.render.BaseLayer;
import com.b.e.n.d.render.BufferedLayer;
import com.b.e.n.d.render.ClippedRectLayer;

public abstract class Renderer3D extends PanelBase {
    protected int primitiveCount;
    private int currentState;
    /**
     * Single stereo node, created in the constructor only when the pipeline has a factory;
     * otherwise it stays null and redrawRoot skips it.
     */
    private PerspectiveCamera[] nodes = new PerspectiveCamera[1];
    private DrawCallback effect;
    protected SimpleTransform primaryState = new Matrix4();
    protected SimpleTransform secondaryState = new Matrix4();
    private final Matrix4 scratchState = new Matrix4();
    /**
     * Set by resetState and redrawRoot, cleared by bindNodeState; while it is true, bindNode
     * rebinds even for the same node.
     */
    private boolean dirty = true;
    /**
     * Reused scratch, holding each light's transform in drawObjects and the combined matrix in
     * flushLayers.
     */
    private SimpleTransform mergedState;
    private float offset;
    private float scale;

    private final Rect2D primaryViewport;
    protected final Rect2D stereoViewport;
    private BaseLayer[] xBuffers;
    private BaseLayer[] yBuffers;
    private ClippedRectLayer[] colorBuffers;
    private BufferedLayer[] depthBuffers;
    protected final int colorFormat;
    protected final byte[] colorMasks;
    protected final int frameCount;
    protected final int layerCount;
    protected final RenderEntry[] layers;
    protected static final IdentityTransform defaultEffect;
    /**
     * Each index is 0 or 1 into its paired layer array; a draw uses the current slot and then
     * toggles it with modulo 2.
     */
    private int xIndex;
    private int yIndex;
    private int colorIndex;
    private int depthIndex;
    private PerspectiveCamera currentNode;

    public Renderer3D(RenderPipeline pipe) {
        super(pipe, 1);
        this.mergedState = new Matrix4();
        this.currentState = 0;
        this.offset = 0.0F;
        this.scale = 1.0F;
        this.primaryViewport = new Rect2D();
        this.stereoViewport = new Rect2D();
        this.xBuffers = new BaseLayer[2];
        this.yBuffers = new BaseLayer[2];
        this.colorBuffers = new ClippedRectLayer[2];
        this.depthBuffers = new BufferedLayer[2];
        this.colorFormat = pipe.getDrawList().getIntValue("colorFormat");
        this.colorMasks = ColorMath.newByteBuffer(this.colorFormat);
        // clip is the primaryViewport object itself, so applyViewport changes the clip rectangle
        // in place.
        this.clip = this.primaryViewport;
        this.frameCount = pipe.getTextureUnitCount();
        this.layerCount = pipe.getMaxLights();
        this.layers = new RenderEntry[this.layerCount];

        int idx;
        // One entry per light slot, indexed 0 to layerCount - 1.
        for (idx = 0; idx < this.layerCount; ++idx) {
            this.layers[idx] = new RenderEntry(idx);
        }

        NodeFactory factory = pipe.getFactory();
        int i;
        if (factory != null) {
            for (idx = 0; idx < this.nodes.length; ++idx) {
                this.nodes[idx] = factory.createStereoNode();
            }

            this.getNode(0).invalidate3();

            // Two layers of each kind, so consecutive draws alternate between them.
            for (i = 0; i < 2; ++i) {
                this.xBuffers[i] = (BaseLayer) factory.createSubtype(111, new Integer(71));
                this.yBuffers[i] = (BaseLayer) factory.createSubtype(111, new Integer(69));
                this.colorBuffers[i] = (ClippedRectLayer) factory.createSubtype(116, new Integer(69));
                this.depthBuffers[i] = (BufferedLayer) factory.createSubtype(113, new Integer(69));
            }
        }

        this.scratchState.reset();
        this.addFlags(528);
        this.setColorMask(true, true, true);
    }

    public int addItem(SpotLight light, SimpleTransform transform) {
        // Items beyond layerCount (the max light count) are not added and -1 is returned.
        if (this.primitiveCount >= this.layerCount) {
            return -1;
        }
        // Post-increment: the first item lands in slot 0 and primitiveCount becomes 1.
        int idx = this.primitiveCount++;
        this.setLayerState(idx, light, transform);
        return idx;
    }

    @Override
    public void fillRect(float x, float y, float w, float h) {
        ClippedRectLayer build = this.colorBuffers[this.colorIndex++];
        build.setRect(x, y, w, h);
        build.setColor(0, this.alpha);
        build.draw(this, DefaultPaint.INSTANCE, 255);
        // Toggles between 0 and 1, so after slot 1 is used the next fillRect reuses slot 0.
        this.colorIndex %= 2;
    }

    protected void applyViewport(int x, int y, int width, int height) {
        this.primaryViewport.setRect(x, y, width, height);
    }

    public final void applyViewportAspect(int x, int y, int width, int height, float aspect) {
        if (aspect != 0) {
            float mul = (float) width;
            float height2 = (float) height;
            // Fits the aspect by letterbox or pillarbox. 800x600 at aspect 2.0 has 1.33 < 2, so
            // height becomes 400 and y moves down 100. At aspect 1.0, width becomes 600 and x
            // moves right 100. Aspect 0 leaves the rectangle unchanged.
            if (mul / height2 < aspect) {
                int fitted = (int) (mul / aspect);
                y += (height - fitted) / 2;
                height = fitted;
            } else {
                int fitted = (int) (height2 * aspect);
                x += (width - fitted) / 2;
                width = fitted;
            }
        }

        this.applyViewport(x, y, width, height);
    }

    public abstract void submitPrimitive(int type, VertexAttributeArray data, short[] indices);

    public void setLayerState(int index, SpotLight light, Transform matrix) {
        RenderEntry info = this.layers[index];
        info.light = light;
        Transform out = info.buffer;
        // A null matrix resets the entry's buffer instead of setting it from a transform.
        if (matrix == null) {
            out.reset();
        } else {
            out.setTransform(matrix);
        }

    }

    public void drawObjects(ObjectList objects, SceneNode current) {
        this.resetCounters();
        int size;
        if (objects != null) {
            size = objects.size();
            if (size > 0) {
                SimpleTransform transform = this.mergedState;
                Object[] data = (Object[]) objects.getArray();
                int i = 0;
                int j = 0;

                // i counts added lights while j scans the array, so null slots are passed over and
                // do not count toward size.
                while (i < size) {
                    SpotLight light = (SpotLight) data[j];
                    if (light != null) {
                        // With no current node, the light's local transform is used directly;
                        // otherwise the light fills transform through applyFilter with current.
                        if (current == null) transform.setTransform(light.getLocalTransform());
                        else light.applyFilter(current, transform);

                        this.addItem(light, transform);
                        ++i;
                    }

                    ++j;
                }

            }
        }
    }

    @Override
    public void drawImage(Bitmap2 texture, float xDst, float yDst, float wDst, float hDst, int scaleMode, float xSrc, float ySrc, float wSrc, float hSrc) {
        // wDst and hDst are passed twice, as the destination size and as the middle size pair,
        // with the source size last.
        this.drawImageScaled(texture, xDst, yDst, wDst, hDst, scaleMode, xSrc, ySrc, wDst, hDst, wSrc, hSrc);
    }

    @Override
    public void drawImageScaled(Bitmap2 texture, float xSrc, float ySrc, float wSrc, float hSrc, int scaleMode, float xSrc2, float ySrc2, float wSrc2, float hSrc2, float wSrc3, float hSrc3) {
        DrawCallback effect = this.effect;
        // An installed effect draws with the current color masks; without one, the region goes
        // through drawQuadFallback.
        if (effect != null) {
            effect.drawRegion(texture, xSrc, ySrc, wSrc, hSrc, scaleMode, xSrc2, ySrc2, wSrc2, hSrc2, wSrc3, hSrc3, this.colorMasks);
        } else {
            this.drawQuadFallback(texture, xSrc, ySrc, wSrc, hSrc, scaleMode, xSrc2, ySrc2, wSrc2, hSrc2, wSrc3, hSrc3);
        }

    }

    public void setEffect(DrawCallback effect) {
        this.effect = effect;
    }

    public abstract void applyAppearance(Transform transform);

    public void drawScaledNode(PerspectiveCamera child, float nearPlane, float scale) {
        Rect2D viewport = this.getStereoViewport();
        Lens lens = this.getRenderContext().getTexturePool();
        float width = viewport.width;
        float height = viewport.height;
        width *= scale;
        height *= scale;
        float zoomLevel = (float) lens.getCurrent();
        float unit = 1.0F;
        // With zoom level 50, depth is 50, the near clip 5 and the far clip max(500, 10000) =
        // 10000; the far clip never drops below 10000.
        float depth = zoomLevel * unit;
        // Centres the scaled size in the viewport: 800 wide at scale 0.5 gives width 400 starting
        // at x + 200.
        float left = viewport.x + viewport.width / 2 - width / 2.0F;
        float top = viewport.y + viewport.height / 2 - height / 2.0F;
        float nearClip = zoomLevel * unit / 10.0F;
        float farClip = Math.max(zoomLevel * unit * 10.0F, 10000.0F);
        child.setRegionFrustum(left, top, width, height, nearPlane, depth, nearClip, farClip);
        // Dual panels also take their height from the lens distance and their width from the lens
        // value at the panel's aspect, which marks their layout for rebuild.
        if (child instanceof DualPanel) {
            DualPanel panel = (DualPanel) child;
            panel.setHeight(unit * lens.getDistance());
            panel.setWidth(unit * lens.getValueForFov(panel.getAspect()));
        }

    }

    protected void bindNodeState(PerspectiveCamera stereo, SimpleTransform transform) {
        // secondaryState becomes the negation of primaryState; a null or identity transform resets
        // both instead.
        if (transform != null && !transform.isIdentity()) {
            this.primaryState.copyFrom(transform);
            this.secondaryState.copyFrom(transform);
            this.secondaryState.negate();
        } else {
            this.primaryState.reset();
            this.secondaryState.reset();
        }

        SimpleTransform modelMatrix = stereo.getModelMatrix();
        this.drawShape(modelMatrix);
        // Recording the node and clearing dirty lets bindNode skip later calls for the same node.
        this.currentNode = stereo;
        stereo.markDirty(2);
        this.dirty = false;
    }

    protected abstract void drawShape(SimpleTransform matrix);

    protected abstract void renderLayer(RenderEntry entry, SimpleTransform transform);

    public void setColorMask(boolean red, boolean green, boolean blue) {
        // The base version ignores its arguments and only logs, so the constructor's call just
        // logs.
        Preconditions.log("Gfx3D", "setColorWriteEnable", "Method is not supported by underlying 3D implementation!");
    }

    public final void bindNode(PerspectiveCamera node, SimpleTransform transform) {
        boolean stale = node != null && node.hasAnyFlag(2);
        // Rebinds when a transform is given, the node changes, the node has flag 2, or dirty is
        // set; otherwise the previous binding stays.
        if (transform != null || this.currentNode != node || stale || this.dirty) {
            this.bindNodeState(node, transform);
        }
    }

    protected void drawQuadFallback(Bitmap2 texture, float xSrc, float ySrc, float wSrc, float hSrc, int scaleMode, float xSrc2, float ySrc2, float wSrc2, float hSrc2, float wSrc3, float hSrc3) {
        // Same use-then-toggle slot scheme as the other paired layers.
        int idx = this.depthIndex++;
        BufferedLayer layer = this.depthBuffers[idx];
        layer.drawRegion(texture, xSrc, ySrc, wSrc, hSrc, scaleMode, xSrc2, ySrc2, wSrc2, hSrc2, wSrc3, hSrc3);
        layer.draw(this, DefaultPaint.INSTANCE, 255);
        this.depthIndex %= 2;
    }

    @Override
    public void drawRect(float x, float y, float w, float h) {
        int idx = this.xIndex++;
        BaseLayer xLines = this.xBuffers[idx];
        PickHelper.addRect(xLines, x, y, w, h);
        xLines.setColor(0, this.alpha);
        xLines.draw(this, DefaultPaint.INSTANCE, 255);
        this.xIndex %= 2;
    }

    protected void resetState() {
        this.dirty = true;
        this.currentState = 0;
        this.offset = 0.0F;
        this.scale = 1.0F;
    }

    @Override
    public void strokeRect(float x, float y, float w, float h) {
        int idx = this.yIndex++;
        BaseLayer yLines = this.yBuffers[idx];
        PickHelper.addRect(yLines, x, y, w, h);
        yLines.setColor(0, this.alpha);
        yLines.draw(this, DefaultPaint.INSTANCE, 255);
        this.yIndex %= 2;
    }

    @Override
    public void setAlpha(int alpha) {
        // The color masks are rewritten only when alpha actually changes, before the superclass
        // stores the new value.
        if (alpha != this.alpha) {
            ColorMath.writeBytePixel(alpha, this.colorFormat, this.colorMasks, 0);
        }

        super.setAlpha(alpha);
    }

    @Override
    protected void setClip(int x, int y, int width, int height) {
        super.setClip(x, y, width, height);
        // Any clip change re-runs the root node's frustum setup and marks the state dirty.
        this.redrawRoot();
    }

    protected void refreshIfDirty(int flags) {
        // Flag 16 is cleared after resetState, so the reset runs once per setting of the flag; the
        // flags argument is not read.
        if (this.hasFlag(16)) {
            this.resetState();
            this.clearFlag(16);
        }

    }

    protected final void applyNodeViewport(int x, int y, int width, int height) {
        PerspectiveCamera stereo = this.currentNode;
        float extent = 0.0F;
        // Needs a prior bindNode, since currentNode is read without a null check. Key 0 or group-7
        // bit 16 leaves extent at 0, which applyViewportAspect treats as no fitting.
        if (stereo.getKey() != 0 && !stereo.hasAnyBit(7, 16)) {
            extent = stereo.getFrustumScale();
        }

        this.applyViewportAspect(x, y, width, height, extent);
    }

    protected abstract void onStateChanged(int state);

    @Override
    public void setAlphaForce(int alpha) {
        this.applyFlags(alpha, 3);
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        // Disposes both slots of all four paired layer arrays.
        for (int idx = 0; idx < 2; ++idx) {
            this.xBuffers[idx].dispose();
            this.yBuffers[idx].dispose();
            this.colorBuffers[idx].dispose();
            this.depthBuffers[idx].dispose();
        }

    }

    public final PerspectiveCamera getNode(int key) {
        return this.nodes[key];
    }

    protected final void setCurrentState(int newState) {
        // onStateChanged fires only on an actual change of state.
        if (newState != this.currentState) {
            this.currentState = newState;
            this.onStateChanged(newState);
        }

    }

    @Override
    protected TransformStack createLayout() {
        return new ArrayStack(16);
    }

    public final RenderPipeline getRenderContext() {
        return (RenderPipeline) this.owner;
    }

    public final DrawCallback getEffect() {
        return this.effect;
    }

    public final SimpleTransform getPrimaryState() {
        return this.primaryState;
    }

    public final SimpleTransform getSecondaryState() {
        return this.secondaryState;
    }

    public void redrawRoot() {
        PerspectiveCamera node = this.nodes[0];
        if (node != null) {
            // A near plane of Float.MAX_VALUE and scale 1.0 fit the root node to the full stereo
            // viewport.
            this.drawScaledNode(node, Float.MAX_VALUE, 1.0F);
        }

        this.dirty = true;
    }

    public Rect2D getStereoViewport() {
        RenderPipeline context = this.getRenderContext();
        int stereo3DType = context.getDrawList().getIntValue("stereo3DType");
        // current is always 0, so for split stereo types the result is the left half of the base
        // clip.
        RenderUtil.copyViewport(this.getBaseClip(), this.stereoViewport, stereo3DType, 0);
        return this.stereoViewport;
    }

    protected final Matrix4 getScratchState() {
        return this.scratchState;
    }

    /**
     * Clears only the counters; the entries in layers keep their old light and transform until
     * they are overwritten.
     */
    public void resetCounters() {
        this.primitiveCount = 0;
        this.currentState = 0;
    }

    protected final void flushLayers() {
        int count = this.primitiveCount;
        SimpleTransform layer = this.mergedState;
        SimpleTransform tmp = this.secondaryState;
        // Zeroing currentState first ensures setCurrentState(-1) sees a change and calls
        // onStateChanged(-1), even if the state was already -1.
        this.currentState = 0;
        this.setCurrentState(-1);

        for (int i = 0; i < count; ++i) {
            RenderEntry entry = this.layers[i];
            if (entry.dirty) {
                SimpleTransform out = null;
                // A light of type 0 renders with a null transform; other types get secondaryState
                // combined with the entry's buffer, written into mergedState.
                if (entry.light.lightType != 0) {
                    layer.copyFrom(tmp);
                    layer.applyTransform(0, entry.buffer);
                    out = layer;
                }

                this.renderLayer(entry, out);
            }
        }

    }

    protected final void flushFrame() {
        // Passes the flags, though refreshIfDirty tests flag 16 directly.
        this.refreshIfDirty(this.getFlags());
    }

    public abstract void applyMaterial(VertexBuffer matrixMeshRegistry);

    static {
        defaultEffect = RenderUtil.defaultFormat;
    }

}
