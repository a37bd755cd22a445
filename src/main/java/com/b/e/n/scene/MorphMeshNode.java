/*
 * Keeps a bounding box over the vertices of an output VertexBuffer and picks triangles against it
 * with a ray. Indices come from the shader's resource and vertices from the buffer's first
 * attribute. syncBuffers caches both and compares the resource's updateCount with stamp to detect
 * new index data. updateMorph rebuilds the box and drops the caches afterwards unless flag 16 is
 * set; evaluateMorph sets flag 16 before filling them, so a node that has been picked keeps its
 * caches.
 */
package com.b.e.n.scene;

import com.util.array.PrimitiveArrays;
import com.app.entity.Entity;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Ray3D;
import com.b.e.q.geom.TriangleUtil;
import com.b.e.q.transform2.UniformScale;
import com.game.engine.math.vector.Vector3;
import com.gfx.engine.refs.RefCounter;
import com.gfx.engine.refs.RefCountable;
import com.core.util.CloneUtil;

public class MorphMeshNode extends Entity 
{
	/**
	 * Scratch ray shared by every instance, used only when the output carries a non-identity
	 * scale.
	 */
	private static final Ray3D scratchTransform = new Ray3D();
	
	TriStripPrimitive shader;
	ChildrenNode morphState, activeState;
	BoundingBox morphEvaluator;
	
	private short stamp = -1;
	private boolean dirty;
	private short[] morphBuffer;
	private Object cachedData;
	
	protected MorphMeshNode(NodeFactory sceneRoot) 
	{
		super(sceneRoot, 417);
	}
	
	public MorphMeshNode(MorphMeshNode original) 
	{
		super(original);
		morphEvaluator = (BoundingBox) CloneUtil.cloneOf(original.morphEvaluator);
		dirty = original.dirty;
		setShader(original.shader);
		setState(original.morphState);
		stamp = original.stamp;
		morphBuffer = (short[]) PrimitiveArrays.shallowCloneArray(original.morphBuffer);
		cachedData = PrimitiveArrays.shallowCloneArray(original.cachedData);
	}
	
	private float measureDistance(Ray3D ray) 
	{
		// Without a box every ray misses and MAX_VALUE is returned.
		if (morphEvaluator == null) return Float.MAX_VALUE;
		return morphEvaluator.raycast(ray, (Vector3) null);
	}
	
	private void syncBuffers(VertexAttributeArray attrs, boolean forceUpdate) 
	{
		VertexAttributeArray src = shader.resource;
		
		if (src == null) morphBuffer = null;
		else if (src.updateCount != stamp) 
		{
			stamp = src.updateCount;
			// Reallocates when the element count has changed; otherwise overwrites the existing
			// array in place.
			if (morphBuffer == null || morphBuffer.length != src.getTotalElements())
			{ morphBuffer = (short[]) src.allocateArray(); }
			else
			{ src.writeData(morphBuffer, 1, 0, src.getVertexCount()); }
		}
		
		// Vertex data is refreshed when forced or when nothing is cached yet.
		if (forceUpdate || cachedData == null) 
		{
			if (cachedData == null || PrimitiveArrays.lengthOfArray(cachedData) != attrs.getTotalElements()) 
			{ cachedData = attrs.allocateArray(); }
			else
			{ attrs.writeData(cachedData, attrs.dataType, 0, attrs.getVertexCount()); }
		}
	}
	
	public final float evaluateMorph(Ray3D ray, VertexBuffer output, Vector3 point) 
	{
		float result = Float.MAX_VALUE;
		
		// Returns MAX_VALUE unless a morph state exists and the ray hits the bounding box; only
		// then are triangles tested.
		if (morphState != null && (result = measureDistance(ray)) != Float.MAX_VALUE) 
		{
			VertexAttributeArray attrs = output.getFirstAttribute();
			UniformScale scale = output.extraData;
			
			Ray3D activeRay = ray;
			// The ray is scaled into the buffer's space on the shared scratch ray, so the caller's
			// ray is left untouched.
			if (scale != null && !scale.isIdentity()) 
			{
				activeRay = scratchTransform;
				activeRay.set(ray);
				activeRay.applyScale(scale);
			}
			
			if (cachedData == null) 
			{
				addFlags(16);
				syncBuffers(attrs, false);
			}
			
			result = TriangleUtil.pickTriangles
			(
				morphBuffer, shader.indices, cachedData, -1, 
				attrs.dataType, attrs.elementSize, attrs.elementSize, 
				null, activeRay, null, point
			);
		}
		
		return result;
	}
	
	void setState(ChildrenNode newState) 
	{
		if (newState != morphState) 
		{
			morphState = (ChildrenNode) RefCounter.replace((RefCountable) morphState, (RefCountable) newState);
			addFlags(2);
		}
	}
	
	void updateMorph(VertexBuffer output, boolean forceUpdate) 
	{
		VertexAttributeArray attrs = output.getFirstAttribute();
		int vertexCount = attrs.getVertexCount();
		
		// An empty attribute clears the box, so evaluateMorph then reports a miss.
		if (vertexCount == 0) morphEvaluator = null;
		else 
		{
			if (morphEvaluator == null) morphEvaluator = new BoundingBox();
			BoundingBox evaluator = morphEvaluator;
			
			syncBuffers(attrs, forceUpdate);
			evaluator.reset();
			
			// Bounds cover the cached index count, or every vertex when there are no indices.
			evaluator.dispatchByType
			(
				morphBuffer, cachedData, 0, 
				(morphBuffer != null ? morphBuffer.length : vertexCount), 
				attrs.dataType, attrs.elementSize, attrs.elementSize
			);
			
			if (!hasFlag(16)) 
			{
				// Setting stamp to -1 makes the next sync reread the indices.
				stamp = -1;
				morphBuffer = null;
				cachedData = null;
			}
			
			if (output.extraData != null) { evaluator.applyScaleOffset(output.extraData); }
			// bounds of 16-bit vertex data are scaled by 1/32767
			if (!getRenderContext().getDrawList().getBooleanValue("supportTextureTransform"))
			{ if (attrs.dataType == 1) { evaluator.scale(3.051851e-05F, 3.051851e-05F, 3.051851e-05F); }}
		}
		// hasChanged now depends only on the index stamp until setShader runs again.
		dirty = false;
	}
	
	void setShader(TriStripPrimitive newShader) 
	{
		if (newShader != shader) 
		{
			shader = (TriStripPrimitive) RefCounter.replace(shader, newShader);
			stamp = -1;
			dirty = true;
		}
	}
	
	final boolean ownsState(Object state) 
	{ return (state == shader || state == morphState); }
	
	protected RenderPipeline getRenderContext() 
	{ return(((NodeFactory)getShape()).pipeline); }
	
	/**
	 * Requires a morph state: the current one becomes activeState and is refreshed, then
	 * morphState is replaced by a private copy, which sets flag 2.
	 */
	public void prepare() 
	{
		activeState = morphState;
		activeState.refresh();
		setState((ChildrenNode) activeState.copy());
	}
	
	@Override
	public void onRelease() 
	{
		super.onRelease();
		if (shader != null) setShader(null);
		if (morphState != null) setState(null);
	}
	
	boolean hasChanged() 
	{
		return (dirty ? true : 
		 (shader == null || shader.resource == null) ? false: 
		 (shader.resource.updateCount != stamp));
	}
	
	public void flushShader() 
	{ if (shader != null) shader.convertIfNeeded(); }
	
	@Override
	public Object copy() 
	{ return(new MorphMeshNode(this)); }
}
