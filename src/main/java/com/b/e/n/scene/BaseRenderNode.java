/*
 * Base scene-graph node that walks its children with a TransformStack and keeps each node's
 * Geometry normals transform in step with the stack. Child replacement and removal are mirrored
 * into RefCounter, and retain/release keep a short lock count. Visibility is bit 16 of state word
 * 3 and can be driven by animation property 16. Bit 64 of the same word decides whether
 * renderChildren descends at all.
 */
package com.b.e.n.scene;

import com.b.e.numeric.MathUtils;
import com.b.e.q.transform.IdentityTransform;
import com.b.e.q.transform2.ArrayStack;
import com.b.e.q.transform2.SimpleTransform;
import com.b.e.q.transform2.Transform;
import com.b.e.q.transform2.TransformStack;
import com.b.e.q.transform2.UniformScale;
import com.b.e.view.ColorLayer;
import com.ui.sprite.anim.Channel;
import com.gfx.engine.refs.RefCountable;
import com.gfx.engine.refs.RefCounter;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;

public abstract class BaseRenderNode extends ColorLayer implements RefCountable 
{
	protected static final IdentityTransform defaultFactory = MathUtils.getProvider();
	/**
	 * One 16-entry pool shared by every node and handed out through getPool.
	 */
	private static final ArrayStack vertexPool;
	
	float opacity;
	private short lockCount;
	private BaseRenderNode leftNode, rightNode;
	private int stateBits;
	private int lastIndex;
	
	protected Geometry bindingData;
	
	static 
	{
		vertexPool = new ArrayStack(16);
	}
	
	protected BaseRenderNode(Scene shape, int typeCode) 
	{ this(shape, typeCode, 0); }
	
	protected BaseRenderNode(Scene shape, int typeCode, int variation) 
	{
		super(shape, typeCode, variation, 0);
		setVisibleFlag(true);
		setBits(6, -1);
	}
	
	protected BaseRenderNode(BaseRenderNode original) 
	{
		super(original);
		// A copy starts with no holders of its own; its links and state bits come from the
		// original, and its Geometry is copied.
		lockCount = 0;
		leftNode = original.leftNode;
		rightNode = original.rightNode;
		stateBits = original.stateBits;
		lastIndex = original.lastIndex;
		bindingData = Geometry.copyOf(original.bindingData);
	}
	
	protected static ArrayStack getPool() { return vertexPool; }
	
	@Override
	public void dispose() { super.dispose(); }
	
	@Override
	protected int defaultSize() { return 7; }
	
	@Override
	public SceneNode setChild(int index, SceneNode entity) 
	{
		SceneNode previous = super.setChild(index, entity);
		RefCounter.replaceChild(this, entity, previous);
		return previous;
	}
	
	@Override
	public SceneNode takeChildAt(int index, boolean preserve) 
	{
		SceneNode node = super.takeChildAt(index, preserve);
		
		if (node != null) 
		{ RefCounter.replaceChild(this, null, node); }
		return node;
	}
	
	protected void renderChildren(TransformStack stack, UniformScale scale) 
	{
		// Skipped entirely when bit 64 is clear, so the whole subtree keeps its previous
		// transforms.
		if (hasBits(3, 64)) 
		{
			Transform transform = getLocalTransform();
			
			if (transform != null) 
			{
				// An identity transform is dropped, so nothing is pushed here and nothing is
				// popped at the end.
				if (transform.isIdentity()) transform = null;
				else stack.pushCopy().applyTransform(0, transform);
			}
			
			Geometry bindingData = this.bindingData;
			if (bindingData != null) 
			{
				// The stack top now holds this node's combined transform, which becomes the
				// Geometry's normals transform, with the scale applied on top when one is given.
				Transform local = stack.getCurrent();
				SimpleTransform activeTransform = bindingData.normals;
				
				activeTransform.setTransform(local);
				if (scale != null) activeTransform.applyTransform(2, scale);
			}
			
			if (children != null) 
			{
				int childCount = children.count();
				if (childCount > 0) 
				{
					// This loop stops after childCount non-null entries, the filled slots that
					// count() gives.
					SceneNode[] entries = (SceneNode[]) children.toArray();
					int limit = 0;
					
					// the child array may contain empty slots
					for (int i=0; limit<childCount; ++i) 
					{
						SceneNode node = entries[i];
						if (node != null) 
						{
							((BaseRenderNode)node).renderChildren(stack, scale);
							++limit;
						}
					}
				}
			}
			// Pops only what this call pushed, so the stack has the same depth on return.
			if (transform != null) stack.pop();
		}
	}
	
	@Override
	public boolean applyValues(int propertyId, float[] values) 
	{
		boolean result = super.applyValues(propertyId, values);
		
		// Only reached when the superclass did not handle the property; for example 0.4 hides the
		// node and 0.5 shows it.
		if (!result && propertyId == 16) 
		{
			setVisibleFlag(values[0] >= 0.5F);
			result = true;
		}
		return(result);
	}
	
	@Override
	public final void retain(Object o) { lockCount = (short)(lockCount + 1); }
	
	@Override
	public void release(Object o) 
	{
		// Releases from a Channel are ignored and do not lower the lock count.
		if (!(o instanceof Channel)) 
		{ lockCount = (short)(lockCount - 1); }
	}
	
	public void setVisibleFlag(boolean value) 
	{
		if (value != hasBits(3, 16)) 
		{ setBitInWord(3, 16, value); }
	}
	
	@Override
	protected void onMixChanged(int stateId) 
	{
		super.onMixChanged(stateId);
        // Every change except state 2 is passed on to a LightGroup parent.
        if (stateId != 2 && parent != null && parent instanceof LightGroup)
		{ ((LightGroup)parent).onChildChanged(this, stateId); }
	}
	
	public final RenderPipeline getSceneRoot() 
	{ return(getShape().getContext().getShape()); }
	
	public final NodeFactory getOwnerContext() { return(getSceneRoot().getFactory()); }
	
	public final Geometry getBindingData() { return(bindingData); }
}
