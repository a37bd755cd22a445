/*
 * Render host that keeps an ordered list of RenderKey passes, negotiates buffer formats against a
 * table indexed by component type, and reads display capabilities from draw-list properties.
 * Passes are found or created through getOrCreatePass, stamped with a rising order number when
 * added, marked active with flag 32, and dropped once they hold nothing, which is checked on every
 * onUpdate. initDrawList supplies the property defaults that the capability getters later read.
 * Format choice walks a fixed chain of candidates before it takes the row's first entry.
 */
package com.b.e.n.scene;

import com.app.bits.BitUtils;
import com.app.core.util.ArrayTypes;
import com.b.e.engine.GameEngine;
import com.b.e.al.input.InputManager;
import com.b.e.props.PropertyBag;
import com.util.array.ObjectList;
import com.util.array.PrimitiveArrays;
import com.b.e.view.ColorMath;
import com.b.e.view.Layer;
import com.b.e.view.Listener;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.ImageFactory;
import com.zaldarel.draw.RenderHost;

public abstract class RenderPipeline extends RenderHost {
    private boolean dirty;
    private ObjectList passList = new ObjectList();
    /**
     * Next order stamp: the first added pass gets 1000 and the next gets 1001, and no number is
     * handed out again after a removal.
     */
    private int passOrder = 1000;
    /**
     * π/2 radians, that is, 90 degrees.
     */
    private float maxAngle = 1.5707964F;
    private int frameCount = 0;
    protected final ImageFactory baseNode;
    /**
     * One row per component type, each listing the format codes that type supports; a row's first
     * entry is its fallback.
     */
    private final int[][] passTable;
    private Camera textureFactory;
    private final Lens texturePool;

    protected RenderPipeline(GameEngine api, ImageFactory node, NodeFactory factory, int[][] array) {
        super(api, factory);
        this.baseNode = node;
        this.passTable = array;
        this.textureFactory = new Camera(api.getRenderManager());
        this.texturePool = new Lens(this.textureFactory);
    }

    private static RenderKey findPass(ObjectList passList, Bitmap2 texture, int id, int group, int depth, int priority, int mode, boolean flag) {
        int count = passList.size();

        for(int i = 0; i < count; ++i) {
            RenderKey pass = (RenderKey)passList.get(i);
            if (pass.matches(texture, id, group, depth, priority, mode, flag)) {
                return pass;
            }
        }

        return null;
    }

    @Override
    public final ImageFactory getImageFactory() {
        return this.baseNode;
    }

    public final NodeFactory getFactory() {
        // Depends on the parent being a NodeFactory, or the cast fails.
        return (NodeFactory)this.parent;
    }

    public final NodeFactory getNodeFactory() {
        return this.getFactory();
    }

    public final Camera getTextureFactory() {
        return this.textureFactory;
    }

    public final int getPassCount() {
        return this.passList.size();
    }

    public void removeEmptyPasses() {
        // Walks backwards so that removing a pass does not shift the indices still to be visited.
        for(int i = this.getPassCount() - 1; i >= 0; --i) {
            RenderKey pass = this.getPass(i);
            if (pass.getCount() == 0) {
                this.removePass(pass);
            }
        }

    }

    public final int getTextureUnitCount() {
        return this.drawList.getIntValue("numTextureUnits");
    }

    public final int getMaxLights() {
        return this.drawList.getIntValue("maxLights");
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    public final boolean isStereo() {
        return this.drawList.getIntValue("stereo3DType") != 0;
    }

    /**
     * Whether the display has a stereo 3D type; the same test as isStereo().
     */
    public final boolean isStereoscopic() {
        return this.isStereo();
    }

    public final boolean isStereo3DEnabled() {
        return Layer.isActiveState(this.drawList.getIntValue("stereo3DType"));
    }

    public final boolean usesPremultipliedAlpha() {
        return this.drawList.getBooleanValue("tex2DAlphaPremultiplyPreferred");
    }

    public final Lens getTexturePool() {
        return this.texturePool;
    }

    public final float getMaxAngle() {
        return this.maxAngle;
    }

    // Falls back from the requested format to related ones, then to the table's first entry.
    public final int findSupportedFormat(int differentTimeSteps, int base) {
        // Example: format 2 missing from the row tries 66 next; mapFormat(2) then yields either 2
        // again or -1, so if 66 is also missing, the row's first entry is returned.
        if (this.supportsFormat(differentTimeSteps, base)) {
            return base;
        } else {
            int j = this.getPreferredFormat(base);
            if (this.supportsFormat(differentTimeSteps, j)) {
                return j;
            } else {
                j = this.mapFormat(base);
                return j != -1 && this.supportsFormat(differentTimeSteps, j) ? j : this.getFallbackFormat(differentTimeSteps);
            }
        }
    }

    public final RenderKey getOrCreatePass(Bitmap2 texture, int i, int j, int minVertex, int maxVertex, int minIndex, boolean modulate, int base) {
        RenderKey pass = findPass(this.passList, texture, i, j, minVertex, maxVertex, minIndex, modulate);
        // A missing pass is created only when BitUtils.isSet reports 1 in base, and otherwise null
        // can be returned. A found or new pass gets flag 32 when 2 is set in base and checkDirty
        // returns false.
        if (pass == null && BitUtils.isSet(base, 1)) {
            pass = this.getFactory().createPass(texture, i, j, minVertex, maxVertex, minIndex, modulate);
            this.addPass(pass);
        }

        if (pass != null && !pass.checkDirty() && BitUtils.isSet(base, 2)) {
            this.setPassFlag(pass, true);
        }

        return pass;
    }

    public Object convertVertexColor(Object differentTimeSteps, int base) {
        return ColorMath.convertFormat(differentTimeSteps, base, this.getDrawList().getIntValue("vertexColorFormat"));
    }

    protected final void addPass(RenderKey order) {
        // Adding the same key twice is ignored, so a pass keeps its first order stamp.
        if (this.passList.indexOf(order, 0) == -1) {
            this.passList.add(order);
            order.setFlags(this.passOrder++);
        }

    }

    protected void setPassFlag(RenderKey pass, boolean flag) {
        if (flag) {
            // Bit 32 is the flag the other pass methods toggle: removePass clears it, while
            // enablePass and setAllPassFlags(true) set it.
            pass.addFlags(32);
        } else {
            pass.clearFlags(32);
        }
    }

    @Override
    protected void initDrawList(PropertyBag params) {
        // The superclass runs first, so these values override its defaults; stereo3DType 0 keeps
        // isStereo false until it is changed.
        super.initDrawList(params);
        params.putInt("stereo3DType", 0);
        params.putInt("colorFormat", 1);
        params.putInt("vertexColorFormat", 1);
        params.putInt("imageColorFormatPreferred", 1);
        params.putBoolean("imageNativePreferred", true);
        params.putBoolean("tex2DModulateX2", true);
        params.putBoolean("tex2DAlphaPremultiplyPreferred", true);
        params.putBoolean("tex2DVDown", true);
        params.putBoolean("tex2DPowerOf2", true);
    }

    public void removeIfUnused(RenderKey order) {
        if (order.getCount() == 0) {
            this.removePass(order);
        }

    }

    @Override
    public void setPendingTween(Listener differentTimeSteps, InputManager base, int strides) {
        // Bit 2 is always forced on, so a strides of 1 reaches the superclass as 3.
        super.setPendingTween(differentTimeSteps, base, strides | 2);
    }

    protected void setAllPassFlags(boolean differentTimeSteps) {
        int count = this.getPassCount();

        for(int i = 0; i < count; ++i) {
            RenderKey pass = this.getPass(i);
            this.setPassFlag(pass, differentTimeSteps);
        }

    }

    protected boolean supportsFormat(int differentTimeSteps, int base) {
        // Linear search of one row; differentTimeSteps must be a valid row index.
        return PrimitiveArrays.indexOfInt(this.passTable[differentTimeSteps], base) != -1;
    }

    public final RenderKey getPass(int differentTimeSteps) {
        return (RenderKey)this.passList.get(differentTimeSteps);
    }

    protected final void removePass(RenderKey order) {
        this.passList.remove(order);
        this.setPassFlag(order, false);
    }

    protected final int getFallbackFormat(int differentTimeSteps) {
        // The row must not be empty.
        return this.passTable[differentTimeSteps][0];
    }

    public void enablePass(RenderKey order) {
        this.setPassFlag(order, true);
    }

    protected final int mapFormat(int differentTimeSteps) {
        // Codes accepted by ArrayTypes.isFlagSet map to themselves, 0 maps to 128, 1 maps to 129,
        // and anything else maps to -1.
        return ArrayTypes.isFlagSet(differentTimeSteps) ? differentTimeSteps : (differentTimeSteps == 0 ? 128 : (differentTimeSteps == 1 ? 129 : -1));
    }

    protected final int getPreferredFormat(int differentTimeSteps) {
        // Maps 0 to 1, 128 to 129, 2 to 66, and every other code to 4.
        return differentTimeSteps == 0 ? 1 : (differentTimeSteps == 128 ? 129 : (differentTimeSteps == 2 ? 66 : 4));
    }

    @Override
    protected void cancelTweens() {
        super.cancelTweens();
    }

    @Override
    protected void onBeforeRun() {
        super.onBeforeRun();
        // The active tween must be a Renderer3D; its scratch state becomes the render manager's
        // view transform before each run.
        Renderer3D renderer = (Renderer3D)this.getActiveTween();
        this.getContext().getRenderManager().setViewTransform(renderer.getScratchState());
        // A pending dirty mark flags every pass once and is then cleared.
        if (this.dirty) {
            this.setAllPassFlags(true);
            this.dirty = false;
        }

    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Each update drops the passes whose count has reached zero.
        this.removeEmptyPasses();
    }
}
