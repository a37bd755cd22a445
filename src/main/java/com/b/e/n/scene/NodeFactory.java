/*
 * Builds scene objects from numeric type ids: createInstance maps each id to a concrete class, and
 * the create helpers request an id through createTyped and then configure the result. Image
 * creation is handed on to the host's image factory. setController must run first, because it
 * stores the RenderPipeline that buffer-format negotiation and state-block setup read, and on its
 * first call it creates the shared state cache and the four state blocks that getStateBlock hands
 * out. The buffer helpers chain from raw arrays to sized, format-checked VertexAttributeArrays and
 * on to draw lists.
 */
package com.b.e.n.scene;

import com.app.core.util.ArrayTypes;
import com.b.e.engine.GameEngine;
import com.b.e.q.scene.PickNode;
import com.b.e.q.transform2.ComposedTransform;
import com.b.e.scene.SceneNode;
import com.util.array.PrimitiveArrays;
import com.b.e.view.ColorLayer;
import com.b.e.view.TweenHost;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.ImageFactory;
import com.bravotix.meshes.QuadMesh;
import com.bravotix.meshes.RopeMesh;
import com.bravotix.meshes.SpriteNode;
import com.bravotix.meshes.StyledNode;
import com.b.e.n.d.render.BufferedLayer;
import com.b.e.n.d.render.ClippedRectLayer;
import com.b.e.n.d.render.FramedSprite;
import com.b.e.n.d.render.OutlineLayer;
import com.b.e.n.d.render.QuadBatch;
import com.b.e.n.d.render.QuadLayer;
import com.b.e.n.d.render.RectPath;
import com.b.e.view.scene.render.SceneLayer;
import com.b.e.n.d.render.TintedLayer;
import com.lannonia.fixed.state.EffectState;

public abstract class NodeFactory extends ImageFactory {
    /**
     * Eight corner points of the unit cube, three floats each (24 floats).
     */
    private static final float[] cubeVertices = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F};
    /**
     * Twelve index pairs, each joining two corners that differ in one coordinate, so together they
     * list the cube's edges; createPreset(1) uses both tables.
     */
    private static final short[] cubeIndices = {0, 1, 1, 3, 3, 2, 2, 0, 4, 5, 5, 7, 7, 6, 6, 4, 0, 4, 1, 5, 2, 6, 3, 7};
    /**
     * Assigned in setController and null until then, so every method that reads getPipeline
     * depends on that call.
     */
    RenderPipeline pipeline;
    /**
     * Created on the first setController call; load and release both need it.
     */
    private NodeVisitor stateCache;
    private ChildrenNode stateDepth;
    private ChildrenNode stateDefault;
    private ChildrenNode stateAlt;
    private ChildrenNode stateAux;

    public NodeFactory(GameEngine api) {
        super(api);
    }

    @Override
    protected int computeCategory(SceneNode node) {
        return node instanceof ColorLayer ? ComposedTransform.stride() : -1;
    }

    @Override
    public Bitmap2 createBlank(int width, int height) {
        // The three image methods forward their arguments unchanged to the host's image factory.
        return this.getRootScene().createBlank(width, height);
    }

    @Override
    public Bitmap2 decodeImage(byte[] data, int offset, int length) {
        return this.getRootScene().decodeImage(data, offset, length);
    }

    @Override
    public Bitmap2 createFromPixels(int[] pixels, int format, int flags) {
        return this.getRootScene().createFromPixels(pixels, format, flags);
    }

    RenderKey createPass(Bitmap2 texture, int id, int group, int depth, int priority, int mode, boolean flag) {
        // Type 415 yields the RenderKey; RenderPipeline.getOrCreatePass calls this only after
        // findPass finds no matching key.
        RenderKey key = (RenderKey)this.createTyped(415);
        key.bindTarget(texture);
        key.setOffset(id, group);
        key.setDimensions(depth, priority, mode);
        key.setVisible(flag);
        return key;
    }

    public Material setSceneConfig(Bitmap2 texture) {
        // Type 404 is created as a Material in createInstance and is bound here to the given
        // texture.
        Material mat = (Material)this.createTyped(404);
        mat.setTextureRef(texture);
        return mat;
    }

    public VertexAttributeArray createBufferObject(int base, int differentTimeSteps, int strides, int arrayStride, String vertexBuufer) {
        // type 4 is an index array
        VertexAttributeArray buffer = (VertexAttributeArray)this.createTyped(base == 4 ? 422 : 405);
        // The requested format may be swapped for one the pipeline supports for this component
        // type, so the buffer can end up with a format other than the one asked for; setController
        // must have run.
        differentTimeSteps = this.getPipeline().findSupportedFormat(base, differentTimeSteps);
        // A null name leaves the buffer's language untouched.
        if (vertexBuufer != null) {
            buffer.setLanguage(vertexBuufer);
        }

        buffer.setLayoutIfChanged(differentTimeSteps, strides, arrayStride);
        buffer.setComponentType(base);
        return buffer;
    }

    public VertexAttributeArray createBufferObjectWithData(int base, Object differentTimeSteps, int strides, int vertexBuufer, String arrayStride) {
        // The source array's own type code is passed on to writeConverted, and it may differ from
        // the negotiated format chosen inside createBufferObject.
        int format = ArrayTypes.typeOf(differentTimeSteps);
        VertexAttributeArray buffer = this.createBufferObject(base, format, strides, vertexBuufer, arrayStride);
        buffer.writeConverted(0, differentTimeSteps, 0, vertexBuufer, format);
        return buffer;
    }

    public final VertexAttributeArray createBufferObjectFromData(int differentTimeSteps, Object base, int strides, String arrayStride) {
        // The element count is the array length divided by the stride, rounded down: 12 floats
        // with stride 3 gives 4, and 13 floats also gives 4.
        int vertexBuufer = PrimitiveArrays.lengthOfArray(base) / strides;
        return this.createBufferObjectWithData(differentTimeSteps, base, strides, vertexBuufer, arrayStride);
    }

    public VertexBuffer createDrawCall(VertexAttributeArray differentTimeSteps, VertexAttributeArray base, VertexAttributeArray strides, VertexAttributeArray[] vertexBuufer, int arrayStride) {
        // The first attribute array is set without a null check, so it is required; the other
        // arrays are optional.
        VertexBuffer drawList = this.createDrawList(arrayStride);
        drawList.setAttribute(1, differentTimeSteps);
        if (base != null) {
            drawList.setAttribute(2, base);
        }

        if (strides != null) {
            drawList.setAttribute(3, strides);
        }

        if (vertexBuufer != null) {
            // Each non-null array goes to slot 5 at its own position, so gaps keep the indices of
            // later entries.
            for(int i = 0; i < vertexBuufer.length; ++i) {
                if (vertexBuufer[i] != null) {
                    drawList.setAttributeAt(5, i, vertexBuufer[i]);
                }
            }
        }

        return drawList;
    }

    public TriStripPrimitive createIndexedDraw(int differentTimeSteps, Object base, short[] strides) {
        TriStripPrimitive tri = (TriStripPrimitive)this.createTyped(407);
        tri.setPrimitiveType(differentTimeSteps);
        tri.setResource(base);
        tri.setIndices(0, strides);
        return tri;
    }

    public IntIndexArray createUniform(Object differentTimeSteps, String base) {
        // Component type 4 with stride 1 makes the element count equal the array length and makes
        // createBufferObject request type 422, the id IntIndexArray passes to its superclass.
        return (IntIndexArray)this.createBufferObjectFromData(4, differentTimeSteps, 1, base);
    }

    public CompositeMesh createEffect(MeshBuilder differentTimeSteps) {
        CompositeMesh mesh = (CompositeMesh)this.createTyped(400);
        mesh.initFromShape(differentTimeSteps);
        return mesh;
    }

    public CompositeMesh createEffectFromParams(Object differentTimeSteps, Object base, Object strides, int vertexBuufer, short[] arrayStride, Bitmap2 sections) {
        MeshBuilder shape = MeshBuilder.createIndexed(this, differentTimeSteps, base, strides, vertexBuufer, arrayStride, sections);
        return this.createEffect(shape);
    }

    // Creates the node object for a type id; unknown ids go to the superclass.
    @Override
    protected Object createInstance(int differentTimeSteps, int base, Object strides) {
        Object node;
        switch(differentTimeSteps) {
            case 13:
                node = new LightGroup(this);
                break;
            case 105:
                node = new TransformedNode(this);
                break;
            case 111: {
                // The flag bit 2 chooses OutlineLayer, and otherwise a QuadLayer gets the same
                // flags; for example, flags 3 gives OutlineLayer and flags 1 gives QuadLayer.
                int flags = getIntOr(strides, 0, 1);
                node = (flags & 2) != 0 ? new OutlineLayer(this, differentTimeSteps, base, flags) : new QuadLayer(this, differentTimeSteps, base, flags);
                break;
            }
            case 112:
                node = new TintedLayer(this, differentTimeSteps, base, getIntOr(strides, 0, 1));
                break;
            case 113:
                node = new BufferedLayer(this, differentTimeSteps, base, getIntOr(strides, 0, 1));
                break;
            case 114:
                node = new FramedSprite(this, differentTimeSteps, base, getIntOr(strides, 0, 1));
                break;
            case 116:
                node = new ClippedRectLayer(this, differentTimeSteps, base, getIntOr(strides, 0, 1));
                break;
            case 117:
                node = new SceneLayer(this, getIntOr(strides, 0, 1));
                break;
            case 400:
                node = new CompositeMesh(this, differentTimeSteps, base, 0);
                break;
            case 401:
                node = new Sprite(this);
                break;
            case 402:
                // A base of 1 selects DualPanel; createStereoNode passes 1 when the pipeline
                // reports stereo.
                node = base == 1 ? new DualPanel(this) : new PerspectiveCamera(this);
                break;
            case 403:
                node = new SpotLight(this);
                break;
            case 404:
                node = new Material(this);
                break;
            case 406:
                // createDrawList supplies this argument as an Integer through createSubtype(406,
                // ...).
                node = new VertexBuffer(this, getIntOr(strides, 0, 0));
                break;
            case 407:
                node = new TriStripPrimitive(this);
                break;
            case 413:
                node = new StyledNode(this);
                break;
            case 414:
                node = new SkeletonMesh(this, differentTimeSteps, base);
                break;
            case 417:
                node = new MorphMeshNode(this);
                break;
            case 420:
                node = new SpriteNode(this);
                break;
            case 430:
                node = new QuadMesh(this, differentTimeSteps, base);
                break;
            case 432:
                node = new RopeMesh(this, differentTimeSteps, base);
                break;
            default:
                node = super.createInstance(differentTimeSteps, base, strides);
                break;
        }

        return node;
    }

    public void load(ChildrenNode differentTimeSteps) {
        // Requires the cache that setController creates.
        this.stateCache.offer(differentTimeSteps);
    }

    /**
     * Hands a state block to the shared state cache, which swaps its sub-states for pooled equal
     * instances, and returns the block.
     */
    public ChildrenNode release(ChildrenNode state) {
        this.stateCache.visit(state);
        return state;
    }

    @Override
    protected void setController(TweenHost differentTimeSteps) {
        super.setController(differentTimeSteps);
        // The pipeline is stored before the state blocks are built, because createStateBlock with
        // flags 8 and 9 reads usesPremultipliedAlpha from it.
        this.pipeline = (RenderPipeline)differentTimeSteps;
        // Only the first call builds the cache and the blocks; later calls just replace the
        // pipeline.
        if (this.stateCache == null) {
            this.stateCache = (NodeVisitor)this.createTyped(421);
            // Each block is built from its flag word, has flag 16 cleared and is offered to the
            // cache. The flags 8, 0, 9 and 1 match the four cases getStateBlock selects.
            this.stateDepth = this.createStateBlock(8);
            this.stateDepth.clearFlags(16);
            this.load(this.stateDepth);
            this.stateDefault = this.createStateBlock(0);
            this.stateDefault.clearFlags(16);
            this.load(this.stateDefault);
            this.stateAlt = this.createStateBlock(9);
            this.stateAlt.clearFlags(16);
            this.load(this.stateAlt);
            this.stateAux = this.createStateBlock(1);
            this.stateAux.clearFlags(16);
            this.load(this.stateAux);
        }

    }

    public RectPath createTransform(int differentTimeSteps, int base) {
        return new RectPath(this, differentTimeSteps, base);
    }

    @Override
    protected PickNode createProgram(SceneNode differentTimeSteps) {
        return differentTimeSteps instanceof ColorLayer ? new PickNode() : null;
    }

    public VertexBuffer createDrawList(int differentTimeSteps) {
        return (VertexBuffer)this.createSubtype(406, new Integer(differentTimeSteps));
    }

    public QuadBatch createGroup(int differentTimeSteps, int base) {
        return new QuadBatch(this, differentTimeSteps, base);
    }

    public CompositeMesh createPreset(int differentTimeSteps) {
        CompositeMesh mesh = null;
        // Preset 0 is an empty mesh, 1 is the cube edge list, 2 is a cylinder and 3 is a sphere;
        // any other value returns null.
        switch(differentTimeSteps) {
            case 0:
                mesh = (CompositeMesh)this.createTyped(400);
                break;
            case 1:
                mesh = this.createEffectFromParams(cubeVertices, (Object)null, (Object)null, 1, cubeIndices, (Bitmap2)null);
                break;
            case 2: {
                MeshBuilder shape = MeshBuilder.createCylinder(this, 1.0F, 0.5F, 16, 0, true);
                mesh = this.createEffect(shape);
                break;
            }
            case 3: {
                MeshBuilder shape = MeshBuilder.createSphereSimple(this, 0.5F, 16, 0, true, false, 0.0F);
                mesh = this.createEffect(shape);
            }
        }

        return mesh;
    }

    public ChildrenNode createStateBlock(int differentTimeSteps) {
        EffectState state = (EffectState)this.createTyped(412);
        // Flag 1 turns shading off. Flag 8 sets up the light with the pipeline's
        // premultiplied-alpha preference, and it uses configure(6, 0.01F, ...) instead of the
        // default only when flag 16 is also set. Example: flags 24 take the configure path, while
        // flags 8 take the default path.
        if ((differentTimeSteps & 1) != 0) {
            state.getLight().disableShading();
        }

        if ((differentTimeSteps & 8) != 0) {
            boolean premul = this.getPipeline().usesPremultipliedAlpha();
            if ((differentTimeSteps & 16) != 0) {
                state.getLight().configure(6, 0.01F, premul);
            } else {
                state.getLight().configureDefault(premul);
            }
        }

        return state;
    }

    // Picks one of the four shared state blocks by flags 8 and 1.
    public ChildrenNode getStateBlock(int differentTimeSteps) {
        // Only bits 1 and 8 count: flags 9 gives stateAlt, 8 gives stateDepth, 1 gives stateAux
        // and 0 gives stateDefault, each being the block built from those same flags. A value such
        // as 16 is treated as 0.
        boolean skinned = (differentTimeSteps & 1) != 0;
        return (differentTimeSteps & 8) != 0 ? (skinned ? this.stateAlt : this.stateDepth) : (skinned ? this.stateAux : this.stateDefault);
    }

    public final RenderPipeline getPipeline() {
        return this.pipeline;
    }

    public final ImageFactory getRootScene() {
        return this.getHost().getImageFactory();
    }

    public PerspectiveCamera createStereoNode() {
        // Needs the pipeline; stereo pipelines request type 402 with argument 1, so the DualPanel
        // created there is returned through this PerspectiveCamera cast.
        return (PerspectiveCamera)this.createTyped(402, this.getPipeline().isStereo() ? 1 : 0);
    }

    public QuadBatch createFrameNode() {
        return this.createGroup(1, 272);
    }
}
