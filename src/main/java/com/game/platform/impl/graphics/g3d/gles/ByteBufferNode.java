/*
 * Draws a primitive from a DataBuffer's bytes through a RenderNode, using a slot index on buffer
 * target 1. The node registers with its owning RenderContext when built and unregisters on
 * release. The slot is -1 until the first render that has a resource enables the node's callback.
 * Render then selects the slot, uploads the bytes the first time, and draws the indices.
 */
package com.game.platform.impl.graphics.g3d.gles;

import com.b.e.buffer.IndexedSlot;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.Renderer3D;

import java.nio.ByteBuffer;

public class ByteBufferNode extends BaseNode implements IndexedSlot {

	/**
	 * Slot index on target 1, or -1 while none is held; a copy starts at -1 instead of sharing the
	 * source's slot.
	 */
	private int bufferIndex;
	
	/** Value the render context derives from the primitive type */
	private int primitiveLimit;
	
	private RenderContext owner;
	
	protected ByteBufferNode(ByteBufferNode node) {
		super(node);
		owner = node.owner;
		primitiveLimit = node.primitiveLimit;
		this.bufferIndex = -1;
		owner.registerCallback(this);
	}
	
	public ByteBufferNode(NodeFactory factory) {
		super(factory);
		owner = (RenderContext)factory.getPipeline();
		this.bufferIndex = -1;
		owner.registerCallback(this);
	}
	
	@Override
	public final void render(Renderer3D device) {
		// Without a resource, the primitive goes straight to the device with no buffer slot.
		if  (resource == null) device.submitPrimitive(primitiveType,resource,indices);
        else {
            RenderNode mygl = (RenderNode)device;
            int bufferId = ((DataBuffer)resource).handle;
            // Reselects only when target 1 holds another slot, so repeated draws of the same node
            // skip setRange.
            if  (mygl.bufferSlots[1] != bufferIndex) {
                if  (bufferIndex != -1) mygl.setRange(1,bufferIndex);
                else {
                    // No slot yet: get one, select it, then upload the data
                    ByteBuffer bb = convertStrip();
                    owner.setCallbackEnabled(this,true);
                    // The slot is selected before uploadBuffer writes the full capacity of the
                    // byte data under the buffer handle.
                    mygl.setRange(1,bufferIndex);
                    mygl.uploadBuffer(1, bb, bb.capacity(), bufferId);
                }
            }
            mygl.uploadIndices(primitiveLimit, resource.getVertexCount(), bufferId, indices);
        }
    }
	
    @Override
    public final int getIndex() {
        return bufferIndex;
    }
	
	public final ByteBuffer convertStrip() {
		return ((DataBuffer)resource).byteData;
	}
	
	@Override
	public void setPrimitiveType(int type) {
		super.setPrimitiveType(type);
		// The limit is recomputed on every type change; copies take the source's value.
		primitiveLimit = owner.queryLimit(type);
	}
	
	@Override
	public void setIndex(int index) {
        this.bufferIndex = index;
    }
	
	@Override
	protected void onRelease() {
		super.onRelease();
		// Only a node whose index is not -1 disables its callback, but every node unregisters.
		if  (bufferIndex != -1) owner.setCallbackEnabled(this,false);
		owner.unregisterCallback(this);
	}
	
    /** Duplication */

    @Override
    public Object copy() { return new ByteBufferNode(this); }

}
