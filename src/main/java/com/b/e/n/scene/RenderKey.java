package com.b.e.n.scene;

import com.app.entity.CountedEntity;
import com.zaldarel.draw.Bitmap2;

/**
 * Render state key
 * <p/>
 * Keeps track of the active texture target
 * and frame offsets
 */
public abstract class RenderKey extends CountedEntity {

    // state data
    private Bitmap2 target3;
    private short lastVersion;

    // offset, width, height, layer, enabled
    private byte offsetX, offsetY;
    /**
     * Stored as bytes, so values outside -128..127 wrap and matches then compares against the
     * wrapped value.
     */
    private byte width, height;
    private byte layer;
    private boolean visible;

    /**
     * @param pipeline
     */
    protected RenderKey(NodeFactory pipeline) {
        super(pipeline, 0x19f);
        addFlags(0x10);
    }

    /**
     * @param fx
     * @param fy
     */
    protected void setOffset(int fx, int fy) {
        this.offsetX = (byte) fx;
        this.offsetY = (byte) fy;
    }

    /**
     * @param fw
     * @param fh
     * @param stage
     */
    void setDimensions(int fw, int fh, int stage) {
        this.width = (byte) fw;
        this.height = (byte) fh;
        this.layer = (byte) stage;
    }

    /**
     * binds target instance
     *
     * @param stexture
     */
    void bindTarget(Bitmap2 stexture) {
        this.target3 = stexture;
        // The reference count at binding time is stored; checkDirty treats any change as the
        // backing image having changed.
        this.lastVersion = (short) stexture.getRefCount();
    }

    /**
     * @param avis
     */
    public void setVisible(boolean avis) {
        this.visible = avis;
    }

    /**
     * @param stexture
     * @param fx
     * @param fy
     * @param fw
     * @param fh
     * @param stage
     * @param avis
     * @return whether all values match
     */
    public boolean matches(Bitmap2 stexture, int fx, int fy, int fw, int fh, int stage, boolean avis) {
        return (this.target3 == stexture) && (this.offsetX == (byte) fx) && (this.offsetY == (byte) fy) &&
                (this.width == (byte) fw) && (this.height == (byte) fh) && (this.layer == (byte) stage) &&
                (visible == avis);
    }

    /**
     * @return texture
     */
    public final Bitmap2 getTarget() {
        return target3;
    }

    /**
     * @return x
     */
    public final int getOffsetX() {
        return offsetX;
    }

    /**
     * @return y
     */
    public final int getOffsetY() {
        return offsetY;
    }

    /**
     * @return width
     */
    public final int getWidth() {
        return width;
    }

    /**
     * @return height
     */
    public final int getHeight() {
        return height;
    }

    /**
     * @return layer
     */
    public final int getLayer() {
        return layer;
    }

    /**
     * @return enabled
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * sets flag 0x20 if the image backing has changed
     */
    public final boolean checkDirty() {
        short version = (short) this.target3.getRefCount();
        if (this.lastVersion != version) {
            this.lastVersion = version;
            // Flag 0x20 is never cleared here, so after the first change this returns true until
            // the caller clears it.
            addFlags(0x20);
        }
        return hasFlags(0x20);
    }
}
