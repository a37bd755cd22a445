package com.b.e.n.scene;

import com.app.log.Preconditions;
import com.b.e.scene.Scene;
import com.b.e.view.Drawable;
import com.b.e.view.Graphics;
import com.b.e.n.d.render.QuadBatch;
import com.b.e.numeric.MathUtils;
import com.b.e.q.transform2.Transform;
import com.gfx.engine.refs.RefCounter;
import com.zaldarel.draw.Bitmap2;

/**
 * In memory image with location
 */
public class Sprite extends BaseRenderNode implements Drawable {

    // scratch space for the two slice ranges
    private static final int[] tempOffsets = new int[2 * 4];

    // rendering options
    private boolean mirrored;

    // base drawing frame
    private int originX, originY;      // offset within frame
    /**
     * Hold the frame size as given; a negative value selects mirroring on that axis.
     */
    private int cropLeft, cropTop;     // size from the offset in frame

    // actual image, frame plane
    private Bitmap2 texture;
    private QuadBatch spriteQuad;

    /**
     * @param owner reference context
     */
    protected Sprite(Scene owner) {
        this(owner, false, null, null);
    }

    /**
     * @param owner
     * @param mirror
     * @param texture
     * @param matrix
     */
    public Sprite(Scene owner, boolean mirror, Bitmap2 texture, ChildrenNode matrix) {
        super(owner, 0x191);
        this.mirrored = mirror;

        this.spriteQuad = getOwnerContext().createFrameNode();

        if (texture != null) {
            setTexture(texture);
        }

        setMatrix(matrix);
    }

    // copy-ctor
    public Sprite(Sprite other) {
        super(other);
        this.mirrored = other.mirrored;
        this.texture = other.texture;

        this.originX = other.originX;
        this.originY = other.originY;
        this.cropLeft = other.cropLeft;
        this.cropTop = other.cropTop;

        this.spriteQuad = (QuadBatch) other.spriteQuad.copy();
    }

    /**
     * Computes a new, modified image frame.
     */
    private static void computeSliceRange(int size, int frameClip, int sliceClip, boolean flipSign, boolean zeroRightLeft, int[] cropMap, int offset) {
        // Writes four values at offset: the source start, the drawn length, the clamped frame
        // start and the clamped slice length.
        int absFrame, sliceAbs, ret, scaled;

        int cutSlice = 0;
        int cutFrame = 0;

        absFrame = Math.abs(sliceClip);

        // Starts centred on half the slice, so a mirrored slice lies around the origin.
        ret = -absFrame / 2; // for eventual mirroring

        // starts before the image?
        if (frameClip < 0) {
            // Example: a start of -3 with a size of 10 cuts 3, leaves a visible length of 7 and
            // clamps the start to 0.
            cutSlice = 0 - frameClip;
            sliceAbs = absFrame + frameClip;
            frameClip = 0;
        } else {
            sliceAbs = absFrame;
        }

        // exceeds image size?
        if ((frameClip + sliceAbs) > size) {
            cutFrame = (frameClip + sliceAbs) - size;
            sliceAbs -= cutFrame;
        }

        // adjust the start by the part that was cut away
        if ((cutSlice != 0) && !flipSign) {
            ret += cutSlice;
        }

        // When mirrored, the cut at the far end moves the start instead.
        if ((cutFrame != 0) && flipSign) {
            ret += (cutFrame);
        }

        if (zeroRightLeft) {
            // Rescales to texture units, assuming absFrame is not zero. A zero-width frame would
            // divide by zero.
            scaled = (sliceAbs * size) / absFrame;
            ret = (ret * size) / absFrame;
        } else {
            scaled = sliceAbs;
        }

        cropMap[offset + 0] = ret;
        cropMap[offset + 1] = scaled;
        cropMap[offset + 2] = frameClip;
        cropMap[offset + 3] = sliceAbs;
    }

    /**
     * Change current drawing frame. Does not change drawing order.
     *
     * @param nTexture The Bitmap2 object to use.
     * @param nox      The x offset to use.
     * @param noy      The y offset to use.
     * @param ncw      The new width to use.
     * @param nch      The new height to use.
     */
    private void applyFrame(Bitmap2 nTexture, int nox, int noy, int ncw, int nch) {
        // based on sign, pick mirror options
        boolean mirrorX, mirrorY;
        int mode;

        // The mode selects mirroring: 2 for both axes, 4 for x only, 6 for y only, and 0 for none.
        if ((ncw < 0) && (nch < 0)) {
            mirrorX = mirrorY = true;
            mode = 2;
        } else if (ncw < 0) {
            mirrorX = true;
            mirrorY = false;
            mode = 4;
        } else {
            mirrorX = false;
            if (nch < 0) {
                mirrorY = true;
                mode = 6;
            } else {
                mirrorY = false;
                mode = 0;
            }
        }

        int tCanvas = nTexture.getWidth();
        int tCanvaY = nTexture.getHeight();
        int[] tas = tempOffsets;
        boolean leftFill = mirrored;

        // compute the horizontal and vertical ranges
        computeSliceRange(tCanvas, nox, ncw, mirrorX, leftFill, tas, 0);
        // Writes the vertical range at tas[4..7], after the horizontal range at tas[0..3].
        computeSliceRange(tCanvaY, noy, nch, mirrorY, leftFill, tas, 4);

        // swap the texture reference
        this.texture = (Bitmap2) RefCounter.swap(this, nTexture, this.texture);

        this.originX = nox;
        this.originY = noy;
        this.cropLeft = ncw;
        this.cropTop = nch;

        spriteQuad.reset();
        spriteQuad.drawRegion(nTexture, tas[2], tas[6], tas[3], tas[7], mode, tas[0], tas[4], tas[1], tas[5], 0, 0, null);
    }

    /**
     * Change current drawing frame. Does not change drawing order.
     *
     * @param nox The x offset to use.
     * @param noy The y offset to use.
     * @param ncw The new width to use.
     * @param nch The new height to use.
     */
    public void setRegion(int nox, int noy, int ncw, int nch) {
        // Requires that a texture has already been set.
        applyFrame(this.texture, nox, noy, ncw, nch);
    }

    /**
     * Change the texture for this frame; the frame covers the whole texture
     *
     * @param texture
     */
    public void setTexture(Bitmap2 texture) {
        applyFrame(texture, 0, 0, texture.getWidth(), texture.getHeight());
    }

    /**
     * @param newMatrix
     */
    public void setMatrix(ChildrenNode newMatrix) {
        ChildrenNode localMatrix = this.spriteQuad.getRenderState();
        this.spriteQuad.setRenderState((ChildrenNode) RefCounter.swap(this, newMatrix, localMatrix));
    }

    /**
     * Unsupported drawing path; reports an error.
     *
     * @param gfx
     * @param bindPose
     * @param px
     */
    @Override
    public void draw(Graphics gfx, Transform bindPose, int px) {
        // Always throws; this drawing path is not supported.
        Preconditions.throwIllegalStateWithMessage("SpriteJMES", "draw", "Added when VecF3D moved away from arrays.  This code is old and most likely broken!!");
    }

    @Override
    public boolean applyValues(int p, float[] in) {
        boolean loaded;
        if (!(loaded = super.applyValues(p, in))) {
            // Parameter 20 sets the region: x and y, plus width and height when four values are
            // given.
            if (p == 20) {
                // region offset, optionally with size
                int x = (int) in[0],
                        y = (int) in[1];

                int w = texture.getWidth(),
                        h = texture.getHeight();

                if (in.length == 4) {
                    // Clamps the size to the texture's size in either direction, keeping the sign
                    // used for mirroring.
                    w = MathUtils.clampInt((int) in[2], -w, w);
                    h = MathUtils.clampInt((int) in[3], -h, h);
                }
                setRegion(x, y, w, h);
                loaded = true;
            }
        }
        return loaded;
    }

    /**
     * Replaces the quad with one centered on the origin, twice the given size.
     *
     * @param newWidth
     * @param newHeight
     */
    public void resize(int newWidth, int newHeight) {
        // The given size is treated as a half extent, so the quad spans -newWidth..newWidth.
        float width = newWidth * 2.0f;
        float height = newHeight * 2.0f;

        spriteQuad.reset();
        spriteQuad.addQuad(-width / 2.0f, -height / 2.0f,
                width / 2.0f, height / 2.0f);
    }

    /**
     * Get the current matrix of the quad.
     *
     * @return the quad's matrix
     */
    public ChildrenNode getMatrix() {
        return spriteQuad.getRenderState();
    }

    @Override
    public Object copy() {
        return new Sprite(this);
    }

}
