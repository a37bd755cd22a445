package com.b.e.n.scene;

import com.app.log.Preconditions;
import com.b.e.view.ColorMath;
import com.b.e.q.transform2.Transform;
import com.gfx.engine.refs.RefCounter;
import com.core.util.CloneUtil;
import com.core.util.Relational;
import com.zaldarel.draw.Bitmap2;
import com.ui.sprite.anim.ChannelFactory;

/**
 * visual material/ state for textures, transforms, or custom entries for 3d rendering
 */
public class Material extends AbstractRenderable implements Relational {

    // defaults
    private static byte defaultMode = 0;
    private static byte defaultSlot = 2;
    private static byte defaultPriority = 2;


    public static boolean isSet(int stateSet) {
        return stateSet != 0;
    }

    public static int getDefaultMode() {
        return defaultMode;
    }

    public static int getDefaultSlot() {
        return defaultSlot;
    }

    public static int getDefaultPriority() {
        return defaultPriority;
    }

    // active state
    protected RenderKey renderState;
    private boolean stateChanged;

    // alpha blending mode and source blend mode, destination blend mode, depth function
    protected byte alphaMode, blendMode, srcFactor, dstFactor, depthFunc, cullMode;
    protected int flags6;

    // texture reference
    protected Bitmap2 texture;
    private boolean usesDepth;

    // stores transformation, parameter
    protected Transform material;
    protected float[] customData;

    /**
     * initial state, most common case
     */
    protected Material(NodeFactory pool) {
        super(pool, 0x194); // index 404
        setFlagBits(0x20);
        setAlphaBlend(0, 0);

        setDepthState(getDefaultMode(), getDefaultSlot(), getDefaultPriority());
        setCullMode(3);

        // Sets stateChanged, so the first resolveRenderState builds a render state.
        setFlags3(0);
    }

    /**
     * copy-ctor
     */
    protected Material(Material mat) {
        super(mat);

        // The copy takes its own counted reference to the texture.
        this.texture = (Bitmap2) RefCounter.swap(this, mat.texture, null);
        this.renderState = mat.renderState;

        if (this.renderState != null) {
            // The shared render state is retained so each material's release balances.
            this.renderState.retain();
        }
        this.stateChanged = mat.stateChanged;
        this.alphaMode = mat.alphaMode;
        this.blendMode = mat.blendMode;
        this.srcFactor = mat.srcFactor;
        this.dstFactor = mat.dstFactor;
        this.depthFunc = mat.depthFunc;
        this.cullMode = mat.cullMode;
        this.flags6 = mat.flags6;
        this.usesDepth = mat.usesDepth;

        // clone fields
        Transform copyMat = mat.material;

        this.material = (Transform) CloneUtil.cloneOf(copyMat);
    }

    /**
     * @param obj
     * @return int
     */
    @Override
    public int compareTo(Object obj) {
        // Only returns 0 or -1, so this serves as an equality test, not an ordering.
        return ((obj instanceof Material) && isEqualTo((Material) obj)) ? 0 : -1;
    }

    /**
     * @param alpha transparency mode
     * @param overl overlay mode
     */
    public void setAlphaBlend(int alpha, int overl) {
        this.alphaMode = (byte) alpha;
        this.blendMode = (byte) overl;
        this.stateChanged = true;
    }

    /**
     * @param src
     * @param dst
     * @param df
     */
    public void setDepthState(int src, int dst, int df) {
        this.srcFactor = (byte) src;
        this.dstFactor = (byte) dst;
        this.depthFunc = (byte) df;
        this.stateChanged = true;
    }

    /**
     * Sets the texture reference.
     */
    public void setTextureRef(Bitmap2 nTarget) {
        this.texture = (Bitmap2) RefCounter.swap(this, nTarget, this.texture);
        // A texture with flag 0x40 disables depth use; otherwise the context's premultiplied-alpha
        // setting decides.
        setUsesDepth((nTarget.hasFlag(0x40)) ? false : getContext().usesPremultipliedAlpha());
        this.stateChanged = true;
    }

    /**
     * @param avis
     */
    public void setUsesDepth(boolean avis) {
        this.usesDepth = avis;
    }

    /**
     * Set custom application data for the shader backend
     *
     * @param data custom data
     */
    public void setCustomData(float[] data) {
        this.customData = data;
    }


    /**
     * @param p
     * @param in
     * @return whether the values were applied
     */
    @Override
    public boolean applyValues(int p, float[] in) {
        boolean loaded;
        if (!(loaded = super.applyValues(p, in))) {
            loaded = (material != null) && ChannelFactory.applyDrawCommand(material, p, in);

            if (!loaded && (p == 18)) {
                // keep the top 8 bits of the flags
                setFlags3((flags6 & 0xff000000) | ColorMath.readFloatPixel(0, in, 0));
                loaded = true;
            }
        }
        return loaded;
    }

    /**
     * compares texture, modes and flags
     *
     * @param nMaterial
     * @return whether both materials are equal
     */
    public boolean isEqualTo(Material nMaterial) {
        // one has a transform and the other not
        if ((material == null) != (nMaterial.material == null)) {
            return false;
        }
        if ((material != null) && (nMaterial.material != null)) {
            // Two materials that both have transforms cannot be compared and this throws.
            Preconditions.throwUnimplemented("Tex2D", "isEqual");
        }
        return (this.texture == nMaterial.texture) &&
                (this.alphaMode == nMaterial.alphaMode) &&
                (this.blendMode == nMaterial.blendMode) &&
                (this.srcFactor == nMaterial.srcFactor) &&
                (this.dstFactor == nMaterial.dstFactor) &&
                (this.depthFunc == nMaterial.depthFunc) &&
                (this.cullMode == nMaterial.cullMode) &&
                (this.flags6 == nMaterial.flags6) &&
                (this.usesDepth == nMaterial.usesDepth);
    }

    /**
     * @return texture reference
     */
    public final Bitmap2 getTexture() {
        return this.texture;
    }

    /**
     * releases the texture and render state
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        Bitmap2 ntex = this.texture;
        if (ntex != null) {
            this.texture = (Bitmap2) RefCounter.swap(this, null, ntex);
        }
        if (this.renderState != null) {
            // Hands the render state back to the context, which removes it when no longer used.
            getContext().removeIfUnused(this.renderState);
        }
    }

    /**
     * sets default
     */
    public final void setDefaultAlpha() {
        setDepthState(2, 2, 2);
    }

    /**
     * sets opaque
     */
    public final void setOpaqueBlend() {
        setDepthState(0, 2, 2);
    }

    /**
     * @param fm
     */
    public void setCullMode(int fm) {
        this.cullMode = (byte) fm;
        this.stateChanged = true;
    }

    /**
     * @return cull mode
     */
    public final int getCullMode() {
        return this.cullMode;
    }

    /**
     * @param stateSet data to store
     */
    public void setFlags3(int stateSet) {
        this.flags6 = stateSet;
        this.stateChanged = true;
    }

    /**
     * @return the stored flags
     */
    public final int getFlags4() {
        return flags6;
    }

    /**
     * @return custom data
     */
    public final float[] getCustomData() {
        return customData;
    }



    /**
     * copy of this material
     */
    @Override
    public Object copy() {
        return new Material(this);
    }


    /**
     * returns the render state, rebuilding it when missing or changed
     */
    public final RenderKey resolveRenderState() {
        if ((renderState == null) || stateChanged) {
            RenderPipeline context = getContext();
            // Builds a render state from the current fields; cullMode, flags6 and customData do
            // not take part in it.
            RenderKey newState = context.getOrCreatePass(texture, alphaMode, blendMode, srcFactor, dstFactor, depthFunc, usesDepth, 1);

            // exchange
            if ((newState != this.renderState)) {
                // The old state is released before the new one is retained, so each material holds
                // at most one.
                if (this.renderState != null) {
                    context.removeIfUnused(this.renderState);
                }
                this.renderState = newState;
                if (this.renderState != null) {
                    this.renderState.retain();
                }
            }
            // Cleared even when the context returned the same state.
            stateChanged = false;
        }
        return this.renderState;
    }

    /**
     * Builds the render state now if it is missing or changed, instead of on first draw.
     */
    public final void flush() {
        resolveRenderState();
    }

    // access

    /**
     * @return the transform
     */
    public final Transform getMaterial() {
        return material;
    }
}
