/*
 * Base for components that hold a VertexBuffer as active state and a reference-counted
 * ChildrenNode render state, tagged with a type id and an int of flag bits. Flag 4 marks the
 * component active. releaseState disposes an outgoing buffer only while flag 4 is set; otherwise
 * it just unlinks from a buffer carrying flag 256. swapState and dispose both pass the old buffer
 * through releaseState, and render state changes go through RefCounter.replace.
 */
package com.b.e.n.scene;

import com.app.core.util.BitMath;
import com.app.bits.BitUtils;
import com.zaldarel.draw.Bitmap2;
import com.gfx.engine.refs.RefCounter;
import com.gfx.engine.refs.RefCountable;
import com.b.e.tag.Localized;
import com.core.util.Copyable;
import com.core.util.Disposable;

public abstract class AbstractComponent implements BufferLink, Localized, Copyable, Disposable 
{
	private BufferLink owner;
	private String name;
	
	protected final NodeFactory context;
	protected final short typeId;
	
	protected int flags;
	protected VertexBuffer activeState;
	protected ChildrenNode renderState;
	
	protected AbstractComponent(NodeFactory sceneNode, int componentType) 
	{
		context = sceneNode;
		typeId = (short) componentType;
		// New components start active, so buffers they give up are disposed rather than unlinked.
		addFlags(4);
	}
	
	public AbstractComponent(AbstractComponent original) 
	{
		context = original.context;
		typeId = original.typeId;
		flags = original.flags;
		
		activeState = VertexBuffer.copyOf(original.activeState, true);
		
		ChildrenNode state = original.renderState;
		if (state != null) 
		{
			// shared render states are reused, others are copied
			boolean shareState = state.hasFlag(8);
			// A state with flag 8 is shared, so RefCounter.replace with no previous value takes a
			// reference to the same object; any other state gets its own copy.
			renderState = (shareState ? (ChildrenNode) RefCounter.replace(null, (RefCountable) original.renderState): (ChildrenNode) original.renderState.copy());
			renderState.refresh();
		}
	}
	
	public static final boolean sameComponent(HasComponent left, HasComponent right) 
	{
		AbstractComponent leftBuffer = left.getComponent();
		AbstractComponent rightBuffer = right.getComponent();
		
		// A holder with no component never matches, not even another empty one.
		if (leftBuffer == null || rightBuffer == null) return false;
		return(leftBuffer.equivalentTo(rightBuffer));
	}
	
	@Override
	public void dispose() 
	{
		if (activeState != null) releaseState(activeState);
		if (renderState != null) setRenderState(null);
	}
	
	public final void setRenderState(ChildrenNode newState) 
	{ renderState = (ChildrenNode) RefCounter.replace((RefCountable) renderState, (RefCountable) newState); }
	
	protected final void swapState(VertexBuffer newState) 
	{
		if (activeState != null) releaseState(activeState);
		activeState = newState;
	}
	
	@Override
	public void setNext(BufferLink newLink) { owner = newLink; }
	
	@Override
	public void setActive(boolean activeState) { flags = BitUtils.combineFlags(flags, 4, activeState); }
	
	/**
	 * True only when flag 128 is set and both sides are powers of two; for example 256 by 128
	 * passes while 100 by 64 fails.
	 */
	protected boolean hasValidBounds(Bitmap2 imageData) 
	{
		boolean result = false;
		
		if (hasFlag(128) && imageData != null) 
		{
			int width = imageData.getWidth();
			int height = imageData.getHeight();
			if (BitMath.isPowerOfTwo(width) && BitMath.isPowerOfTwo(height)) result = true;
		}
		return(result);
	}
	
	/**
	 * A match needs the same type id, equivalent render states and the same setting of flag 128.
	 */
	public boolean equivalentTo(AbstractComponent other) 
	{ 
		boolean result = false;
		
		if (typeId == other.typeId) 
		{
			if (renderState.equivalentTo(other.renderState)) 
			{ result = (hasFlag(128) == other.hasFlag(128)); }
		}
		return(result);
	}
	
	protected abstract int computeKey();
	
	protected void releaseState(VertexBuffer oldState) 
	{
		if (hasFlag(4)) { oldState.dispose(); }
		else if (oldState.hasFlag(256)) { oldState.removeLink(this); }
	}
	
	/**
	 * Adds or removes this component as a link on the active buffer, and only when that buffer
	 * carries flag 256.
	 */
	public void setLinked(boolean value) 
	{
		VertexBuffer buffer = activeState;
		if (buffer != null && buffer.hasFlag(256)) 
		{
			if (value) buffer.addLink(this, false);
			else buffer.removeLink(this);
		}
	}
	
	public void addFlags(int bitMask) { flags |= bitMask; }
	
	public final ChildrenNode getRenderState() { return renderState; }
	
	public final boolean hasFlag(int bitMask) { return((flags & bitMask) != 0); }
	
	@Override
	public BufferLink getNext() { return owner; }
	
	@Override
	public boolean isActive() { return((flags & 4) != 0); }
	
	@Override
	public final String getLocale() { return name; }
}
