/*
 * A GL renderer node that turns scene state into GL calls while caching what it last applied:
 * program, light, stencil and material states, opacity color data, per-unit textures and
 * per-attribute vertex arrays. A GL call is made only when the cached value changes. Uniform data
 * follows a two-step protocol through the UniformBinding inner classes. A setter or onStateChanged
 * calls bind() to mark data dirty, and unbind() uploads it and clears the flag. applyState picks
 * or builds the program for the pending material pass, flushes pending work and calls unuse on the
 * current program. resetState returns GL and every cache to known defaults.
 */
package com.engine.backend.graphics.opengl.gles.render.shader;

import com.b.e.buffer.IndexedSlot;
import com.game.platform.impl.graphics.g3d.gles.GlesVertexArray;
import com.game.platform.impl.graphics.g3d.gles.RenderNode;
import com.app.bits.BitUtils;
import com.b.e.q.geom.Rect2D;
import com.b.e.q.transform.IdentityTransform;
import com.b.e.q.transform2.BaseTransform;
import com.b.e.q.transform2.Matrix4;
import com.b.e.q.transform2.SimpleTransform;
import com.b.e.q.transform2.UniformScale;
import com.b.e.view.ColorMath;
import com.b.e.n.scene.RenderEntry;
import com.b.e.n.scene.Material;
import com.b.e.n.scene.MeshParams;
import com.engine.core.graphics.material.ShaderFlags;
import com.b.e.n.scene.RenderKey;
import com.b.e.n.scene.VertexAttributeArray;
import com.lannonia.fixed.state.LightState;
import com.lannonia.fixed.state.MaterialState;
import com.lannonia.fixed.state.StencilState;
import com.lannonia.fixed.state.TransformState;

import java.nio.Buffer;

public class GlRenderer extends RenderNode {
    /**
     * A scratch 16-float buffer that applyMatrices fills before each upload; it is static, so all
     * instances share it.
     */
    private static final float[] tmpMatrix;

    /**
     * The identity matrix, uploaded by applyMatrices when no scale or matrix has dirty flags.
     */
    private static final float[] defaultMatrix = IdentityTransform.identity();

    /**
     * The mask applied to getArrayMask() in applyState when flags are computed for a new program.
     */
    private static final int flagMask;
    /**
     * A scratch RGBA buffer that applyFlags fills from a packed color.
     */
    private static final float[] unitVector;

    protected GlApi gl;

    /**
     * The material pass whose program applyState resolves next; applyState sets it back to null
     * once it has used it.
     */
    MaterialPass pendingState;

    /**
     * The program in use; setCurrentState calls use only when this changes.
     */
    protected ShaderProgram2 currentState2;

    /**
     * The opacity state last passed to setTransformState, which may be null.
     */
    private TransformState lastMaterial;

    /**
     * The last non-null opacity state whose data was written into colorData; setTransformState
     * uses it to detect a cached entry.
     */
    private TransformState prevMaterial;

    private int attribCount;

    /**
     * Set by the matching bind() and cleared by unbind() after the upload, so each block of data
     * is sent at most once per change.
     */
    private boolean vertexDirty, colorDirty, textureDirty, clipDirty;

    /**
     * Holds secondaryState combined with appearance; ClipRectSync and ClipSync rebuild it only
     * when dirty is set.
     */
    private Matrix4 clipRect2 = new Matrix4();

    /**
     * Copies clipRect2 and applies transform, so a change to transform alone does not rebuild
     * clipRect2.
     */
    private Matrix4 clipRectTmp = new Matrix4();

    private SimpleTransform transformBuf = new Matrix4();

    /**
     * vertexData holds 16 floats per layer, written by renderLayer. colorData holds the opacity
     * block, 17 entries of which fillDefaults writes.
     */
    private float[] vertexData, colorData;

    public GlRenderer(TextureGlRenderer engineContext) {
        super(engineContext);
        // Each entry caches the vertex buffer last bound to one attribute index; refreshIfDirty
        // nulls them all.
        vertexArrays = new VertexAttributeArray[frameCount + 4];
        vertexData = new float[layerCount * 16];
        colorData = new float[20];
    }

    private void setPendingState(boolean newState) {
        pending = newState;
    }

    /**
     * The combined mask is passed to gl.useProgram. For example, flags 3 gives 16384 | 0x100 =
     * 16640, while flags 0 passes 0.
     */
    @Override
    public void applyFlags(int color, int flags) {
        // 16384 and 0x100 select the color and the depth buffer
        int bits = 0;
        if ((flags&1) != 0) {
            final float[] rgba = unitVector;
            // The packed color is unpacked into unitVector before its four channels are handed to
            // clearColor.
            ColorMath.writeFloatPixel(color, 2, rgba, 0);
            gl.clearColor(rgba[0], rgba[1], rgba[2], rgba[3]);
            bits = 16384;
        }
        if ((flags&2) != 0) {
            bits |= 0x100;
        }
        gl.useProgram(bits);
    }

    @Override
    protected void applyViewport(int x, int y, int width, int height) {
        super.applyViewport(x, y, width, height);
        // After the parent records the viewport, the same rectangle is also passed to
        // gl.clearBuffer.
        gl.clearBuffer(x, y, width, height);
    }

    @Override
    public void submitPrimitive(int type, VertexAttributeArray vertex, short[] slots) {
        // applyState comes first, so the program and its uniforms are current before anything is
        // drawn.
        applyState();
        if (bufferSlots[1] != 0) {
            // A nonzero slot-1 buffer is reset to 0 before the draw.
            setRange(1, 0);
        }
        final int prim = GlEnums.formats[type];
        // Without a vertex array, slots hold run lengths of consecutive vertices and q is the
        // running start. For example, slots {3, 0, 4} draws (0, 3) and (3, 4). Runs of zero or
        // less are skipped but still added to q.
        if (vertex == null) {
            if (slots == null) {
                // With no slots, a single call covers vertices 0 up to drawCount, as set by the
                // last drawBuffers.
                gl.vertexAttribIndex(prim, 0, drawCount);
            } else for (int i = 0, q = 0, length = slots.length; i < length; i++) {
                final short value = slots[i];
                if (value > 0) {
                    gl.vertexAttribIndex(prim, q, value);
                }
                q += value;
            }
        } else {
            GlesVertexArray buffer = (GlesVertexArray) vertex;
            // The rewind puts the index bytes at position 0 for a whole-array draw.
            Buffer bytes = ((Buffer) buffer.byteData).rewind();
            int gler = buffer.handle;
            if (slots == null) {
                gl.bufferData(prim, vertex.getVertexCount(), gler, bytes);
            } else {
                final int length = slots.length;
                int q = 0;
                // 5121 marks byte indices, anything else takes two bytes per index
                for (int i = 0, scale = gler == 5121 ? 1 : 2; i < length; ) {
                    bytes.position(q);
                    final short value = slots[i++];
                    if (value > 0) {
                        gl.bufferData(prim, value, gler, bytes);
                    }
                    q += value * scale;
                }
            }
        }
    }

    static {
        tmpMatrix = new float[16];
        unitVector = ColorMath.newFloatBuffer(2);
        flagMask = ShaderFlags.SHADER_MASK | 7;
    }

    /**
     * A scale with nonzero dirty flags takes precedence. It is combined with matrices: a translate
     * when flag bit 1 is set and a uniform scale when the factor is not 1. Without matrices, the
     * scale alone is written. Otherwise matrices is uploaded only if it has dirty flags, else
     * identity. A non-null matrix with no dirty flags therefore uploads identity.
     */
    void applyMatrices(int location, SimpleTransform matrices, UniformScale scale) {
        if (scale != null) {
            int flags = scale.getDirtyFlags();
            if (flags != 0) {
                if (matrices == null) {
                    scale.toMatrix(GlRenderer.tmpMatrix, 1);
                } else {
                    // transformBuf takes a copy, so translateBy and scaleBy leave the caller's
                    // transform unchanged.
                    transformBuf.copyFrom(matrices);
                    if ((flags&1) != 0) {
                        transformBuf.translateBy(0, scale.tx, scale.ty, scale.tz);
                    }
                    if (scale.scale != 1f) {
                        transformBuf.scaleBy(0, scale.scale, scale.scale, scale.scale);
                    }
                    transformBuf.toMatrix(GlRenderer.tmpMatrix, 1);
                }
                gl.uniform1fv(location, GlRenderer.tmpMatrix);
                // The return keeps the plain matrix branch below from overwriting the combined
                // upload.
                return;
            }
        }
        if (matrices != null && matrices.getDirtyFlags() != 0) {
            matrices.toMatrix(GlRenderer.tmpMatrix, 1);
            gl.uniform1fv(location, GlRenderer.tmpMatrix);
        } else {
            gl.uniform1fv(location, defaultMatrix);
        }
    }

    /**
     * TextureGlRenderer.getIndexedRenderer calls this to give the node its GlApi; gl stays null
     * until then.
     */
    protected void assignLayer(GlApi layerApi) {
        this.gl = layerApi;
    }

    /**
     * Passing the same program again does nothing. Passing null clears the record without a use
     * call, so the next non-null program is used again.
     */
    protected void setCurrentState(final ShaderProgram2 currentChildState) {
        if (currentChildState != currentState2) {
            currentState2 = currentChildState;
            if (currentChildState != null) {
                currentState2.use(this);
            }
        }
    }

    /**
     * The new state is applied to GL before it is recorded, and only when it differs from the
     * recorded one.
     */
    void setLightState(LightState state) {
        if (state != lightState) {
            ((DepthBlendState) state).apply(this);
            lightState = state;
        }
    }

    /**
     * Only the reference is recorded; ShaderSync.unbind later reads it as a FloatRangeState to
     * upload it.
     */
    void setMaterialState(MaterialState state) {
        if (state != materialState) {
            materialState = state;
        }
    }

    /**
     * alphaChanged is true only when updateAlpha returns true, that is, the alpha differs and the
     * state is not enabled. An enabled state whose alpha changes is only rewritten when it is not
     * the cached entry.
     */
    void setTransformState(TransformState state, float alpha) {
        OpacityState opacity = (OpacityState) state;
        boolean cached = false;
        boolean alphaChanged = opacity == null ? false : opacity.updateAlpha(alpha);
        TransformState last = lastMaterial;
        if (opacity != last || alphaChanged) {
            boolean wasNull = last == null;
            // A null state switches the pending flag on, which adds 0x200 to the program flags in
            // applyState.
            if (opacity == null) {
                setPendingState(true);
            } else {
                // the color data is only rewritten when the state differs from the one written last
                // or its alpha changed
                if (opacity == prevMaterial) {
                    cached = true;
                }
                if (wasNull || !cached || alphaChanged) {
                    boolean isDefault = !opacity.isEnabled();
                    setPendingState(isDefault);
                    opacity.writeTo(colorData, cached);
                    // A default state needs no color upload, so colorDirty stays false for it,
                    // unless its alpha changed: the rewritten data is then uploaded.
                    colorDirty = !isDefault || alphaChanged;
                    prevMaterial = opacity;
                }
            }
            lastMaterial = opacity;
        }
    }

    /**
     * A null state restores CullFaceState defaults instead of applying a state.
     */
    void setStencilState(StencilState state) {
        if (state != stencilState) {
            if (state == null) {
                CullFaceState.setDefaults(gl);
            } else {
                ((CullFaceState) state).apply(gl);
            }
            stencilState = state;
        }
    }

    @Override
    protected void renderLayer(RenderEntry slot, SimpleTransform transform) {
        ((VertexTransform) slot.light).writeVertexData(transform, vertexData, slot.index * 16);
        vertexDirty = true;
    }

    @Override
    protected void drawBuffers(GlesVertexArray[] vertexBuffers, UniformScale scale, UniformScale[] scales) {
        if (bufferSlots[0] != 0) {
            // A nonzero slot-0 buffer is reset first.
            setRange(0, 0);
        }
        int[] attrIndices = currentState2.attrIndices;
        int[] attrTypes = currentState2.attrTypes;
        // drawCount comes from the first buffer and is used by submitPrimitive when no vertex
        // array is given.
        drawCount = vertexBuffers[0].getVertexCount();
        int q = 0;
        for (int i = 0; i < attrIndices.length; i++) {
            for (; attrTypes[i] != vertexBuffers[q].getComponentCount(); q++) {
            }
            int index = attrIndices[i];
            GlesVertexArray buffer = vertexBuffers[q];
            // The pointer is set only when this attribute's cached buffer differs.
            if (buffer != vertexArrays[index]) {
                gl.vertexAttribPointerBuffer(index, buffer.getElementSize(), buffer.handle, buffer.hasFlag(32), buffer.stride, ((Buffer) buffer.byteData).rewind());
                vertexArrays[index] = buffer;
            }
            q++;
        }
        setScales(scale, scales);
    }

    /**
     * Uploads the recorded materialState as a FloatRangeState: its flags through stencilFunc, four
     * floats of start range and three of end range. resetState sets clipDirty, so the first unbind
     * after a reset uploads.
     */
    public class ShaderSync extends UniformBinding {
        private int rangeStart, rangeEnd;

        public ShaderSync(int location, int rangeStart, int rangeEnd) {
            super(location);
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
        }

        @Override
        public void bind() {
            clipDirty = true;
        }

        @Override
        public void unbind() {
            if (clipDirty) {
                FloatRangeState state = (FloatRangeState) materialState;

                gl.stencilFunc(location, state.getFlags4());
                gl.uniform4fv(rangeStart, state.startRange);
                gl.uniform3fv(rangeEnd, state.endRange);
                clipDirty = false;
            }
        }
    }

    /**
     * Uploads the recorded lightState's alpha to this location when textureDirty is set;
     * lightState must be non-null by then.
     */
    public class TextureSync extends UniformBinding {
        public TextureSync(int location) {
            super(location);
        }

        @Override
        public void bind() {
            textureDirty = true;
        }

        @Override
        public void unbind() {
            if (textureDirty) {
                gl.lineWidth(location, lightState.getAlpha());
                textureDirty = false;
            }
        }
    }

    /**
     * Uses the inherited stateChanged flag and scratch array rather than a field of this class.
     */
    public class ParamSync extends UniformBinding {
        public ParamSync(int location) {
            super(location);
        }

        @Override
        public void bind() {
            stateChanged = true;
        }

        @Override
        public void unbind() {
            if (stateChanged) {
                gl.uniform2fv(location, scratch);
                stateChanged = false;
            }
        }
    }

    /**
     * Uploads the per-layer vertexData filled by renderLayer.
     */
    public class VertexSync extends UniformBinding {
        public VertexSync(int location) {
            super(location);
        }

        @Override
        public void bind() {
            vertexDirty = true;
        }

        @Override
        public void unbind() {
            if (vertexDirty) {
                gl.uniform2fv(location, vertexData);
                vertexDirty = false;
            }
        }
    }

    /**
     * Uploads colorData, which setTransformState and resetState rewrite.
     */
    public class ColorSync extends UniformBinding {
        public ColorSync(int location) {
            super(location);
        }

        @Override
        public void bind() {
            colorDirty = true;
        }

        @Override
        public void unbind() {
            if (colorDirty) {
                gl.uniform2fv(location, colorData);
                colorDirty = false;
            }
        }
    }
    /**
     * Bound at construction to one meshParams slot. Its outside flag is set by bind and by
     * bindTextures whenever the material's custom data changes.
     */
    public class SamplerSync extends UniformBinding {
        private final MeshParams params;

        public SamplerSync(int location, int targetSlot) {
            super(location);
            // meshParams must already hold targetSlot when this is built.
            this.params = meshParams[targetSlot];
        }

        @Override
        public void bind() {
            params.outside = true;
        }

        @Override
        public void unbind() {
            if (params.outside) {
                gl.uniform2fv(location, params.uvs);
                params.outside = false;
            }
        }
    }
    /**
     * Uploads the slot's transform combined with its tint through applyMatrices whenever the hide
     * flag is set.
     */
    public class SamplerBindSync extends UniformBinding {
        private final MeshParams params;

        public SamplerBindSync(int location, int targetSlot) {
            super(location);
            this.params = meshParams[targetSlot];
        }

        @Override
        public void bind() {
            params.hide = true;
        }

        @Override
        public void unbind() {
            if (params.hide) {
                applyMatrices(location, params.transform, params.tint);
                params.hide = false;
            }
        }
    }

    /**
     * Sends the constant on every bind and nothing on unbind.
     */
    public class ConstantSync extends UniformBinding {

        private final int constValue;

        public ConstantSync(int location, int constValue) {
            super(location);
            this.constValue = constValue;
        }

        @Override
        public void bind() {
            gl.stencilFunc(location, constValue);
        }

        @Override
        public void unbind() {
        }
    }

    /**
     * Shares dirty and transformDirty with ClipRectSync. Whichever binding clears dirty sets
     * transformDirty, so this binding always recomputes its product after a view change.
     */
    public class ClipSync extends UniformBinding {
        public ClipSync(int location) {
            super(location);
        }

        @Override
        public void bind() {
            transformDirty = true;
        }

        @Override
        public void unbind() {
            // A changed camera or appearance rebuilds clipRect2 (view times model) first, then
            // forces the stage that puts the camera's projection in front of it.
            if (dirty) {
                clipRect2.setTransform(secondaryState);
                clipRect2.applyTransform(0, appearance);
                dirty = false;
                transformDirty = true;
            }
            if (transformDirty) {
                clipRectTmp.copyFrom(clipRect2);
                clipRectTmp.applyTransform(1, transform);
                transformDirty = false;
                applyMatrices(location, clipRectTmp, scale);
            }
        }
    }
    /**
     * Uploads clipRect2 itself and sets transformDirty, so a ClipSync in the same program rebuilds
     * its combined matrix.
     */
    public class ClipRectSync extends UniformBinding {
        public ClipRectSync(int location) {
            super(location);
        }

        @Override
        public void bind() {
            dirty = true;
        }

        @Override
        public void unbind() {
            if (dirty) {
                clipRect2.setTransform(secondaryState);
                clipRect2.applyTransform(0, appearance);
                applyMatrices(location, clipRect2, scale);
                dirty = false;
                transformDirty = true;
            }
        }
    }

    /**
     * Walks texture units 0 to frameCount - 1; a non-null materials array must have at least
     * frameCount entries. A null material clears the unit's transform and marks both uploads, but
     * leaves its texture bound. A changed material updates transform and uv data with their flags,
     * switches the active unit only when bindCount differs and binds a texture only when the
     * render key changed.
     */
    public void bindTextures(Material[] materials) {
        for (int i = 0; i < frameCount; i++) {
            MeshParams t = meshParams[i];
            Material mat = materials == null ? null : materials[i];
            if (t.material != mat) {
                if (mat == null) {
                    t.transform = null;
                    t.hide = true;
                    t.outside = true;
                } else {
                    Object object = mat.getMaterial();
                    SimpleTransform matrices = (SimpleTransform) object;
                    if (t.transform != matrices) {
                        t.transform = matrices;
                        t.hide = true;
                    }
                    float[] floats = mat.getCustomData();
                    if (t.uvs != floats) {
                        t.uvs = floats;
                        t.outside = true;
                    }
                    // 33984 is the first texture unit
                    if (i != bindCount) {
                        gl.activeTexture(33984 + i);
                        bindCount = i;
                    }
                    RenderKey mstate = t.renderState;
                    RenderKey mstate2 = mat.resolveRenderState();
                    if (mstate2 != mstate) {
                        // A key whose checkDirty returns false is passed to context.enablePass
                        // before it is bound.
                        if (!mstate2.checkDirty()) {
                            context.enablePass(mstate2);
                        }
                        // The texture is bound to target 3553 using the key's slot index as the GL
                        // handle.
                        gl.bindTexture(3553, ((IndexedSlot) mstate2).getIndex());
                        t.renderState = mstate2;
                    }
                }
                t.material = mat;
            }
        }
    }

    @Override
    protected void resetState() {
        super.resetState();
        GlApi api = gl;

        // 3024 is dithering, 3089 the scissor test and 2960 the stencil test
        int flags = getFlags();
        if (BitUtils.hasAnyBit(flags, 64)) {
            api.enable(3024);
        } else {
            api.disable(3024);
        }
        api.disable(3089);
        int i = -1;
        active = false;
        setCurrentState(i);
        setPendingState(true);
        lastMaterial = null;
        prevMaterial = null;
        // colorData is reset and colorDirty set, so the next ColorSync upload sends the defaults.
        OpacityState.fillDefaults(colorData);
        colorDirty = true;
        lightState = null;
        // Light and stencil records are set to null with GL defaults applied, so the next non-null
        // state is applied again.
        DepthBlendState.applyDefaults(api);
        stencilState = null;
        CullFaceState.setDefaults(api);
        materialState = null;
        clipDirty = true;
        applyTransforms();
        // Unit 0 is made active and bindCount set to match, keeping bindTextures' unit tracking in
        // step with GL.
        api.activeTexture(33984);
        bindCount = 0;
        api.disable(2960);
        // currentState2 is cleared, so the next setCurrentState calls use even for the same
        // program.
        currentState2 = null;
        attribCount = 0;
    }

    @Override
    public void setViewport(float x, float y, float width, float height) {
        super.setViewport(x, y, width, height);
        Rect2D rect2D = getBaseClip();
        // Despite its name, changed is true when the viewport matches the base clip's size; the
        // scissor test is then turned off.
        boolean changed = width == rect2D.width && height == rect2D.height;
        if (changed) {
            if (active) {
                gl.disable(3089);
                active = false;
            }
        } else {
            float y2 = y + height;
            // The y value is flipped to GL's bottom-left origin. For example, base height 600, y =
            // 100 and height 200 give 600 - 300 = 300.
            float relative2 = rect2D.height - y2;
            // active tracks the scissor state so enable and disable are issued only on a change.
            if (!active) {
                gl.enable(3089);
                active = true;
            }
            gl.blendColorBits((int) x, (int) relative2, (int) width, (int) height);
        }
    }

    @Override
    protected void refreshIfDirty(int flags) {
        super.refreshIfDirty(flags);
        // Recorded states are replaced with the default objects, not nulled, and only when one was
        // recorded.
        if (stencilState != null) {
            stencilState = stencilStateDefault;
        }
        if (lightState != null) {
            lightState = lightStateDefault;
        }
        if (materialState != null) {
            materialState = materialStateDefault;
        }
        // The cached vertex arrays are forgotten, so drawBuffers sets every attribute pointer
        // again.
        for (int i = 0; i < vertexArrays.length; i++) {
            vertexArrays[i] = null;
        }
        applyTransforms();
    }

    @Override
    protected void applyTransforms() {
        // Resets every mesh-parameter slot, from the last to the first.
        for (int i = frameCount - 1; i >= 0; i--) {
            meshParams[i].reset();
        }
    }

    /**
     * Shrinking calls gl.hint for indices p to the old count - 1, and growing calls gl.logicOp for
     * the old count to p - 1. For example, going from 2 to 5 calls logicOp(2), (3) and (4).
     */
    protected void setAttribCount(int p) {
        int q = attribCount;
        if (p < q) {
            for (int i = p; i < attribCount; i++) {
                gl.hint(i);
            }
        } else {
            for (int i = q; i < p; i++) {
                gl.logicOp(i);
            }
        }
        attribCount = p;
    }

    /**
     * The type argument is not read; every binding of the current program is marked dirty.
     */
    @Override
    protected void onStateChanged(int type) {
        ShaderProgram2 program = currentState2;
        if (program != null) {
            UniformBinding[] syncs = program.bindings;
            int length = syncs.length;
            for (int i = 0; i < length; i++) {
                syncs[i].bind();
            }
        }
    }

    @Override
    protected void applyState() {
        // A cached program for the current primitiveCount is reused when it is linked; otherwise
        // getState builds one.
        MaterialPass pendingState2 = pendingState;
        if (pendingState2 != null) {
            pendingState = null;
            int layerIndex = primitiveCount;
            ShaderProgram2 programState = pendingState2.getCachedState(layerIndex);
            if (programState == null || !programState.isLinked()) {
                // For example, mask bits 5 with pending set and a material give 5 | 0x200 | 0x100
                // = 0x305.
                int flags = getArrayMask() & flagMask;
                if (pending) {
                    flags |= 0x200;
                }
                if (pendingState2.getMaterial() != null) {
                    flags |= 0x100;
                }
                programState = pendingState2.getState(this, flags, layerIndex);
            }
            setCurrentState(programState);
        }
        flushPending();
        // currentState2 must be non-null here, set either earlier or by this call.
        currentState2.unuse();
    }

    public final GlApi getGlState() {
        return gl;
    }
}
