/*
 * Renders a mesh made of several primitives that share one vertex buffer, and keeps its bounds,
 * picking and colors in step with that buffer. Each MorphMeshNode in primitives holds a shader and
 * an optional morph state, and primitives without a morph state are skipped when drawing and
 * coloring. The buffer is reference counted through RefCounter and retained by copies. When an
 * overlay MorphController exists, getActiveMaterial returns its resolved buffer, so drawing,
 * bounds and picking follow the overlay while setSequence and update act on the base buffer.
 * setPrimitiveCount must run before the per-primitive setters, because a count change replaces
 * every primitive.
 */
package com.b.e.n.scene;

import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Ray3D;
import com.game.engine.math.vector.Vector3;
import com.b.e.q.scene.PickHelper;
import com.b.e.q.transform2.ComposedTransform;
import com.b.e.q.transform2.Transform;
import com.b.e.scene.Scene;
import com.b.e.scene.SentityHelper;
import com.b.e.view.ColorMath;
import com.b.e.view.Drawable;
import com.b.e.view.Graphics;
import com.gfx.engine.refs.RefCounter;
import com.core.util.CloneUtil;
import com.core.util.ValueSink;

/**
 * 构成网格多边形的渲染的实体，其表面层由该网格多边形的第一绘图子元素提供。
 */

public class CompositeMesh extends BaseRenderNode implements Drawable
{
    /**
     * Shared by every instance: renderSelf lets each primitive write its hit point into scratchA
     * and copies the current nearest one into scratchB, so neither value may be held across calls.
     */
    private static final Vector3 scratchA = new Vector3(), scratchB = new Vector3();

    /**
     * 网格多边形的各个绘图子元素。
     */
    protected MorphMeshNode[] primitives;
    /**
     * Base vertex buffer, held through RefCounter and released in onRelease.
     */
    private VertexBuffer material;
    private MorphController overlay;
    /**
     * Last seen material.version and first-attribute updateCount; -1 makes the first computeBounds
     * see a change unless the buffer also reports -1.
     */
    private short materialVersion = -1, bufferVersion = -1;

    public CompositeMesh(Scene scene, int id, int flags, int primitiveCount)
    {
        this(scene, id, flags, primitiveCount, 0);
    }

    /**
     * A positive morphIndex creates the overlay before any material exists; setMaterial later
     * hands the buffer to it.
     */
    protected CompositeMesh(Scene scene, int id, int flags, int primitiveCount, int morphIndex)
    {
        super(scene, id, flags);
        setBits(2, 132);
        setPrimitiveCount(primitiveCount);
        if(morphIndex > 0)
            setOverlayCount(morphIndex);
    }

    /**
     * 构造一个网格多边形副本。
     * 
     * @param orig 源网格多边形
     */

    public CompositeMesh(CompositeMesh orig)
    {
        super(orig);
        // Primitives are duplicated while the vertex buffer is shared and retained, so each mesh
        // holds its own reference, which onRelease gives back.
        this.primitives = (MorphMeshNode[])CloneUtil.copyCopyables(orig.primitives, new MorphMeshNode[orig.primitives.length]);
        if((this.material = orig.material) != null)
            this.material.retain();
        this.materialVersion = orig.materialVersion;
        this.bufferVersion = orig.bufferVersion;
        this.overlay = (MorphController)CloneUtil.cloneOf(orig.overlay);
    }

    /**
     * Blends the given colors down through the primitives: c and surfaceColor are overwritten with
     * each composite, so primitive i receives its own slot 1 and slot 3 colors combined with the
     * values written to the primitive before it. A primitive with no activeState is prepared and
     * refreshed first so getColor has a state to read.
     */
    private void setVertexColors(int c, int surfaceColor)
    {
        int i, n = getPrimitiveCount();
        MorphMeshNode m;
        for(i = 0; i < n; i++){
            // A primitive without a morph state is left out, as draw does.
            if((m = this.primitives[i]).morphState == null)
                continue;
            if(m.activeState == null){
                m.prepare();
                m.morphState.refresh();
            }
            c = ColorMath.compositeColors(m.activeState.getColor(1), c);
            surfaceColor = ColorMath.compositeColors(m.activeState.getColor(3), surfaceColor);
            m.morphState.setColor(1, c);
            m.morphState.setColor(3, surfaceColor);
        }
    }

    /**
     * The node color is set only when primitive 0 has an enabled attribute set, but the vertex
     * colors are always pushed, starting from the same value for both slots.
     */
    private void updateBuffers(int color)
    {
        final ChildrenNode a = getAttributes(0);
        if(a != null && a.isEnabled())
            setColor(1, color);
        setVertexColors(color, color);
    }

    /**
     * Returns rw holding the union of every primitive's morphEvaluator bounds, or null when no
     * primitive has one; rc is not used. A change in either the buffer version or its first
     * attribute's updateCount makes every primitive rebuild with layerChanged set; otherwise only
     * primitives reporting hasChanged rebuild.
     */
    @Override
    protected BoundingBox computeBounds(BoundingBox rc, BoundingBox rw)
    {
        final VertexBuffer material = getActiveMaterial();
        final VertexAttributeArray tc = material.getFirstAttribute();
        boolean layerChanged;
        final int n = this.primitives.length;
        MorphMeshNode p;
        if(layerChanged = material.version != this.materialVersion)
            this.materialVersion = material.version;
        if(tc.updateCount != this.bufferVersion){
            this.bufferVersion = tc.updateCount;
            layerChanged = true;
        }
        rw.reset();
        boolean updated = false;
        int i = 0;
        for(; i < n; i++){
            p = this.primitives[i];
            if(layerChanged || p.hasChanged())
                p.updateMorph(material, layerChanged);
            if(p.morphEvaluator != null){
                rw.unionWith(p.morphEvaluator);
                updated = true;
            }
        }
        return updated ? rw : null;
    }

    /**
     * Replaces the attribute set of one primitive; the index must be below getPrimitiveCount.
     */
    public void setPrimitiveAttributes(int primitiveIndex, ChildrenNode rs)
    {
        this.primitives[primitiveIndex].setState(rs);
        invalidateTree();
        SentityHelper.setFlagsChain(this, 0, 256);
    }

    public void setPrimitiveRenderState(int primitiveIndex, TriStripPrimitive shader)
    {
        this.primitives[primitiveIndex].setShader(shader);
        this.invalidateTree();
    }

    /**
     * Swaps the reference-counted buffer and re-points the overlay so its resolved buffer follows
     * the new source.
     */
    public void setMaterial(VertexBuffer bufferObject)
    {
        this.material = (VertexBuffer)RefCounter.assign(this, bufferObject, this.material);
        if(this.overlay != null)
            this.overlay.setSource(this.material);
        SentityHelper.setFlagsChain(this, 0, 256);
        this.invalidateTree();
    }

    /**
     * The count is set first because setPrimitiveCount would otherwise discard the settings made
     * in the loop; states needs at least shaders.length entries.
     */
    protected void init(VertexBuffer material, TriStripPrimitive[] shaders, ChildrenNode[] states)
    {
        final int n = shaders.length;
        int i;
        setPrimitiveCount(n);
        setMaterial(material);
        for(i = 0; i < n; i++){
            setPrimitiveRenderState(i, shaders[i]);
            setPrimitiveAttributes(i, states[i]);
        }
    }

    protected void initFromShape(MeshBuilder shape)
    {
        final NodeFactory n = getOwnerContext();
        // Builds one buffer from the builder's vertex arrays, then hands over its per-primitive
        // shaders and attribute sets.
        final VertexBuffer x = n.createDrawCall(shape.positions, shape.normals, shape.texCoords, shape.extras, 0);
        init(x, shape.renderStates, shape.textureStates);
    }

    @Override
    public void draw(Graphics ctx, Transform pose, int alpha)
    {
        // Expects a Renderer3D, so other Graphics types fail the cast. The mixed node color is
        // composited with the active buffer's color before alpha is applied, then each primitive
        // with a morph state applies that state and renders its shader in array order.
        final Renderer3D g = (Renderer3D)ctx;
        g.setCurrentState(getWord(6));
        final VertexBuffer m = getActiveMaterial();
        g.setColorMixed(ColorMath.compositeColors(getMixedColor(), m.color), alpha);
        g.applyAppearance(pose);
        g.applyMaterial(m);
        MorphMeshNode p;
        MorphMeshNode[] rsets = this.primitives;
        for(int i = 0, n = rsets.length; i < n; i++)
            if((p = rsets[i]).morphState != null){
                p.morphState.applyTo(g, alpha);
                p.shader.render(g);
            }
    }

    @Override
    public void renderSelf(Ray3D ray, float camDist, ValueSink sink)
    {
        // With bit 256 of word 2 set, the whole entity is reported at camDist with primitive index
        // 0; otherwise the closest primitive with a non-negative hit distance wins.
        if(hasBits(2, 256))
            PickHelper.renderEntity(this, Vector3.UNIT_Z, camDist, sink, 0);
        else{
            final Vector3 nearestPoint = scratchA;
            final VertexBuffer m = getActiveMaterial();
            float shortest, d;
            int nearestPrimitive;
            nearestPrimitive = -1;
            shortest = Float.MAX_VALUE;
            MorphMeshNode p;
            MorphMeshNode[] primitives;
            primitives = this.primitives;
            for(int i = 0, n = primitives.length; i < n; i++){
                p = primitives[i];
                if((d = p.evaluateMorph(ray, m, nearestPoint)) >= 0.0f && d < shortest){
                    // Copied out because the next evaluateMorph call overwrites scratchA.
                    scratchB.set(nearestPoint);
                    nearestPrimitive = i;
                    shortest = d;
                }
            }
            // Nothing is reported when no primitive was hit.
            if(nearestPrimitive != -1)
                PickHelper.renderEntity(this, scratchB, shortest, sink, nearestPrimitive);
        }
    }

    /**
     * 对缓冲区对象的材质作变形设置。
     * 
     * @param morph 要添加的变形项
     */
    public void setSequence(Transform morph)
    {
        // Acts on the base buffer, not on the overlay's resolved one.
        getMaterial().applyTransform(morph);
        this.invalidateTree();
        invalidate();
    }

    @Override
    public boolean applyValues(int type, float[] values)
    {
        // Values go to the base class first and reach the overlay only if the base class did not
        // handle them.
        boolean b = super.applyValues(type, values);
        if(!b && this.overlay != null)
            b = this.overlay.applyValues(type, values);
        int opacity;
        switch(type){
            default:
                return b;
            // Types 18 and 17 read a color from values with channel argument 0 or 1, recolor every
            // primitive, and return true even when no handler accepted the values.
            case 18:
                opacity = ColorMath.readFloatPixel(0, values, 0);
                break;
            case 17:
                opacity = ColorMath.readFloatPixel(1, values, 0);
                break;
        }
        updateBuffers(opacity);
        return true;
    }

    @Override
    public final void release(Object val)
    {
        MorphMeshNode p;
        // A primitive that owns val ends the search, so the overlay and the base class are not
        // consulted for it.
        for(int i = 0, lim = this.primitives.length; i < lim; i++)
            if((p = this.primitives[i]).ownsState(val))
                return;
        if(this.overlay != null && this.overlay.containsTarget(val))
            this.overlay.release(val);
        else
            super.release(val);
    }

    /**
     * 设置网格多边形的绘图子元素数量。
     * 
     * @param primitiveCount 子元素数量
     */
    public void setPrimitiveCount(int primitiveCount)
    {
        MorphMeshNode[] primitives;
        // Reallocates only when the count differs: a new array of fresh nodes replaces the old
        // one, so shaders and attribute sets must be set again after a resize, while an equal
        // count keeps everything.
        if((primitives = this.primitives) == null || primitiveCount != primitives.length){
            NodeFactory rli = getOwnerContext();
            this.primitives = primitives = new MorphMeshNode[primitiveCount];
            for(int i = 0; i < primitiveCount; i++)
                primitives[i] = (MorphMeshNode)rli.createTyped(417);
        }
    }

    @Override
    protected int queryDepth(int depth)
    {
        int q, j;
        // Keeps the smallest value reported by the base class, the buffer, the overlay and every
        // primitive's morph state.
        q = super.queryDepth(depth);
        if(this.material != null)
            if((j = this.material.computeDistance(depth)) < q)
                q = j;
        if(this.overlay != null)
            if((j = this.overlay.updateMorph(depth)) < q)
                q = j;
        for(int i = 0, lim = this.primitives.length; i < lim; i++)
            if(this.primitives[i].morphState != null)
                if((j = this.primitives[i].morphState.computeDistance(depth)) < q)
                    q = j;
        return q;
    }

    @Override
    protected void onRelease()
    {
        super.onRelease();
        // Drops this node's reference to the buffer and leaves the field null.
        this.material = (VertexBuffer)RefCounter.assign(this, null, this.material);
        for(int i = 0, lim = this.primitives.length; i < lim; i++)
            this.primitives[i].dispose();
    }

    /**
     * 对网格多边形的内容进行变形。
     * 
     * @param morphCount 要为网格多边形添加的变形项数量。
     */
    public void setOverlayCount(int morphCount)
    {
        // Replaces any existing overlay and gives it the current material, which is still null
        // when called from the constructor.
        this.overlay = new MorphController(morphCount, 4);
        this.overlay.setSource(this.material);
        SentityHelper.setFlagsChain(this, 0, 256);
    }

    public final ChildrenNode getAttributes(int primitiveIndex)
    {
        return this.primitives[primitiveIndex].morphState;
    }

    public final int getPrimitiveCount()
    {
        return this.primitives.length;
    }

    public final VertexBuffer getMaterial()
    {
        return this.material;
    }

    @Override
    protected boolean hasRenderer()
    {
        if(super.hasRenderer())
            return true;
        if(this.material != null && this.material.hasAppearance())
            return true;
        if(this.overlay != null)
            return true;
        for(int i = 0, n = this.primitives.length; i < n; i++)
            if(this.primitives[i].morphState != null && this.primitives[i].morphState.hasAppearance())
                return true;
        return false;
    }

    /**
     * 返回网格多边形的绘图状态。
     */
    protected VertexBuffer getActiveMaterial()
    {
        return this.overlay != null ? this.overlay.getResolved() : this.material;
    }

    public void update()
    {
        final VertexBuffer m;
        final Transform t;
        final ComposedTransform p;
        final Transform r;
        int sizePolicy;
        // Needs a material, since m is dereferenced before any null check. When this mesh is the
        // buffer's only link, and the local transform is a ComposedTransform with parent flags 1,
        // 2 or 3 whose parent has a scale limit other than Float.MAX_VALUE, the parent transform
        // is written into extraData and the composed matrix is cleared.
        if((m = this.material).getLinkCount() == 1 && m.extraData != null)
            if((t = this.getLocalTransform()) instanceof ComposedTransform)
                if((sizePolicy = (p = (ComposedTransform)t).getParentFlags()) == 1 ||
                    sizePolicy == 2 || sizePolicy == 3)
                    if((r = p.getParent()).getScaleLimit() != Float.MAX_VALUE){
                        m.extraData.applyTransform(1, r);
                        p.clearMatrix();
                    }
        if(!m.isBuffered())
            m.noop();
        for(int i = 0, n = this.primitives.length; i < n; i++)
            this.primitives[i].flushShader();
    }

    public void flush()
    {
        final int n = getPrimitiveCount();
        for(int i = 0; i < n; i++){
            final ChildrenNode a = getAttributes(i);
            // Primitives without an attribute set count as empty.
            final int n2 = a != null ? a.size() : 0;
            for(int k = 0; k < n2; k++)
                a.get(k).flush();
        }
    }

    public void unregister()
    {
        final NodeFactory rpool = getOwnerContext();
        final int n = getPrimitiveCount();
        for(int i = 0; i < n; i++){
            final ChildrenNode a = getAttributes(i);
            // Each non-null attribute set goes back to the owner context, but the primitives'
            // morphState fields are left as they are.
            if(a != null)
                rpool.release(a);
        }
    }

    @Override
    public Object copy()
    {
        // Goes through the copy constructor, so the result shares and retains the buffer.
        return new CompositeMesh(this);
    }
}
