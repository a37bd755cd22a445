package com.game.platform.impl.graphics.g3d.gles;

import com.b.e.view.ColorMath;
import com.b.e.n.scene.MeshParams;
import com.b.e.n.scene.PerspectiveCamera;
import com.b.e.n.scene.Renderer3D;
import com.b.e.n.scene.VertexBuffer;
import com.b.e.n.scene.VertexAttributeArray;
import com.lannonia.fixed.state.LightState;
import com.lannonia.fixed.state.MaterialState;
import com.lannonia.fixed.state.StateSource;
import com.lannonia.fixed.state.StencilState;
import com.b.e.q.transform2.SimpleTransform;
import com.b.e.q.transform2.Transform;
import com.b.e.q.transform2.UniformScale;
import com.util.array.PrimitiveArrays;

import java.nio.ByteBuffer;

public abstract class RenderNode extends Renderer3D {

    /**
     * Color mask flags
     */
    public boolean maskRed, maskGreen, maskBlue;

    /**
     * Current transform
     */
    protected SimpleTransform transform;
    
    protected boolean transformDirty;

    /**
     * Set when the camera, appearance or scale changed
     */
    protected boolean dirty;

    /**
     * Components of the current color
     */
    protected final float[] scratch;

    /**
     * Default color: opaque black
     */
    protected static final float[] DEFAULT_COLOR;

    static {
        DEFAULT_COLOR = new float[]{0 /* r */, 0 /* g */, 0 /* b */, 1 /* a */};
    }

    protected final RenderContext context;

    protected Transform appearance;

    public RenderNode(RenderContext context) {
        super(context);
        // The scratch buffer holds the current color as floats and is refreshed only in setAlpha.
        this.scratch = ColorMath.newFloatBuffer(2);
        // There are two slots, and index 1 is the one ByteBufferNode uses for selection.
        this.bufferSlots = new int[2];
        this.context = context;
        
        final StateSource factory = (StateSource)context.getFactory();
        // The three default states are obtained once and disposed in onRelease.
        stencilStateDefault = (StencilState)factory.createTyped(410);
        lightStateDefault = (LightState)factory.createTyped(409);
        materialStateDefault = (MaterialState)factory.createTyped(408);
        
        // There is one MeshParams per frame, which setScales indexes.
        this.meshParams = new MeshParams[frameCount];
        int i = 0;
        while (i < frameCount) {
        	meshParams[i] = new MeshParams();
            i += 1;
        }
        
        this.vertexArray = factory.createBufferObject(1,4,1,1,null);
    }

    /**
     * Draws with the bound buffer. Renderers with buffer support override this.
     *
     * @param loop
     * @param index
     * @param i
     * @param indexArray  array index
     */
    public void uploadIndices(int loop, int index, int i, short[] indexArray) {
    	// The base renderer has no buffer support; subclasses that use ByteBufferNode must
    	// override this.
    	RenderContext.unsupported();
    }

    /**
     * Uploads buffer data. Renderers with buffer support override this.
     *
     * @param s
     * @param slice
     * @param i
     * @param bufferArray
     */
    protected void uploadBuffer(int s, ByteBuffer slice, int i , int bufferArray) {
        RenderContext.unsupported();
    }

    /**
     * Uploads buffer data at the specified index. Renderers with buffer support override this.
     *
     * @param i1
     * @param m
     * @param i2
     * @param bufferArray   buffer array
     * @param index
     */
    protected void uploadBufferAt(int i1, ByteBuffer m, int i2, int bufferArray, int index) {
        RenderContext.unsupported();
    }

    /**
     * Sets the vertex arrays to use from the next flush on.
     *
     * @param arrays the vertex arrays
     */
    @Override
    public final void applyMaterial(VertexBuffer arrays) {
        pendingArray = (VertexBufferArray)arrays;
    }

    @Override
    protected void bindNodeState(PerspectiveCamera camera, SimpleTransform shape) {
        super.bindNodeState(camera,shape);
    	dirty = true;
    }

    /**
     * Sets the appearance
     *
     * @param appearance  appearance
     */
    @Override
    public void applyAppearance(Transform appearance) {
        this.appearance = appearance;
        this.dirty = true;
    }

    protected UniformScale scale;
    protected boolean pending;

    /**
     * Sets the scale and the per-frame tints
     *
     * @param scale scale
     * @param tint tint
     */
    protected final void setScales(UniformScale scale, UniformScale[] tint) {
        // dirty is raised only when the scale object changes, not when its contents change.
        if (scale != this.scale) {
            this.scale = scale;
            dirty = true;
        }

        final int count = frameCount;
        for (int index = 0; index < count; index++) {
            MeshParams mesh = meshParams[index];
            // A null tint array clears the tint of every frame. Otherwise the array must hold at
            // least frameCount entries.
            UniformScale other = (tint == null) ? null : tint[index];
            if  (other != mesh.tint) {
                mesh.tint = other;
                mesh.hide = true;
            }
        }
    }

    /**
     * Sets the current transform.
     *
     * @param transform  transformation object
     */
    @Override
    protected void drawShape(SimpleTransform transform) {
        this.transform = transform;
        this.transformDirty = true;
    }

    /**
     * Set the color mask and reset the light state to its default.
     *
     * @param r
     * @param g
     * @param b
     */
    @Override
    public void setColorMask(boolean r, boolean g, boolean b) {
        maskRed = r;
        maskGreen = g;
        maskBlue = b;
        // Changing the color mask always resets the light state to the default.
        lightState = lightStateDefault;
    }
    
    @Override
    public void setAlpha(int color) {
        // The float copy is refreshed before the superclass records the new color, because the
        // comparison needs the old alpha.
        if  (color != alpha) ColorMath.writeFloatPixel(color,2,scratch,0);
        super.setAlpha(color);
        stateChanged = true;
    }

    protected int bindCount;

    protected int drawCount;

    protected int[] bufferSlots;

    /** The current node state */
    protected MeshParams[] meshParams;

    /** Material properties */
    protected StencilState stencilState;
    protected LightState lightState;
    protected MaterialState materialState;

    /** Defaults for the material state properties */
    protected final StencilState stencilStateDefault;
    protected final LightState lightStateDefault;
    protected final MaterialState materialStateDefault;

    protected boolean active, stateChanged;
    protected VertexAttributeArray[] vertexArrays;

    /** Current vertex arrays */
	private VertexAttributeArray meshA, meshB, meshC;
	private UniformScale scaleA;
	private VertexAttributeArray[] meshes;
	private UniformScale[] scaleArray;
	protected final VertexAttributeArray vertexArray;
	
	/** Next vertex buffer to use */
	protected VertexBufferArray currentArray, pendingArray;
    
    protected final int getArrayMask() {
        // With no pending mesh, the mask comes from the pending array or else the current one;
        // currentArray must be set if both pendingArray and meshA are null.
        if  (meshA==null) return pendingArray != null ? pendingArray.readFlags(1) : currentArray.readFlags(1);
        return ((meshA != null) ? 1:0) | ((meshB != null) ? 2:0) | ((meshC != null) ? 4:0) | ((meshes != null) ? 0x40 : 0);
    }

	protected void drawBuffers(GlesVertexArray[] buffers, UniformScale scale, UniformScale[] tint) {
		RenderContext.unsupported();
	}
	
    /**
     * Draws the buffers from the given index on
     *
     * @param buffers
     * @param scale
     * @param tint
     * @param i
     */
    protected void drawBuffersAt(GlesVertexArray[] buffers, UniformScale scale, UniformScale[] tint, int i) {
        RenderContext.unsupported();
    }

    protected void setRange(int s1, int i2){
        RenderContext.unsupported();
    }
    
    @Override
    protected void resetState() {
        super.resetState();
        // Resetting clears every slot to 0, so the next buffer node re-selects its slot.
        PrimitiveArrays.fillInts(bufferSlots, 0, 0, bufferSlots.length);
    }
    
    protected void flushPending() {
    	VertexBufferArray vbArray = pendingArray;
        if  (vbArray != null) {
            // Binding the same array again is skipped. In that case pendingArray stays set.
            if  (vbArray != currentArray) { //Check if current != Pending
            	vbArray.drawTo(this);
                currentArray = pendingArray;
                pendingArray = null;
            }
        } else if (meshA != null) {
        	drawBuffers(VertexBufferArray.gatherBuffers(meshA,meshB,meshC,meshes),scaleA,scaleArray);
            // Clearing meshA marks the gathered meshes as drawn.
            meshA = null;
        }
	}

    protected abstract void applyState();

    protected abstract void applyTransforms();
    
    @Override
    protected void onRelease() {
        super.onRelease();
        // These are released together with the renderer, since they were obtained in the
        // constructor.
        stencilStateDefault.dispose();
        lightStateDefault.dispose();
        materialStateDefault.dispose();
        vertexArray.dispose();
    }

}
