/*
 * A vertex buffer that interleaves all attribute arrays into one native ByteBuffer and uploads it
 * to the GL in parts. setInterleavedUnsupported allocates the buffer and rebinds each
 * GlesVertexArray onto its slice, naming this object as their write listener. Their writes, and
 * setFloatData, widen a dirty byte range through onWrite. drawTo uploads the whole buffer while it
 * has no id and afterwards only the dirty range, then draws. The object registers with its
 * RenderContext when constructed and unregisters on release.
 */
package com.game.platform.impl.graphics.g3d.gles;

import com.b.e.buffer.IndexedSlot;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.Renderer3D;
import com.b.e.n.scene.VertexAttributeArray;
import com.b.e.buffer2.BufferUtils;
import com.gfx.engine.refs.RefCounter;
import com.game.core.util.BufferListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class DynamicVertexBuffer extends VertexBufferArray implements BufferListener, IndexedSlot {
   private Buffer floatView;
   private RenderContext context;
   /**
    * Bytes per interleaved vertex, set to the stride in setInterleavedUnsupported.
    */
   private int elementCount;
   private ByteBuffer data;
   // firstDirty..lastDirty is the byte range changed since the last upload; lastDirty == -1 means clean.
   private int firstDirty;
   private int lastDirty;
   /**
    * GL buffer id, or -1 before the first upload; it is set through setIndex.
    */
   private int bufferId;

   /**
    * The copy gets its own storage and id -1, so it uploads separately on its first draw, and it
    * registers itself with the shared context.
    */
   protected DynamicVertexBuffer(DynamicVertexBuffer other) {
      super(other);
      this.context = other.context;
      this.elementCount = other.elementCount;
      this.data = BufferUtils.copyBuffer(other.data, this.getLocale());
      this.firstDirty = other.firstDirty;
      this.lastDirty = other.lastDirty;
      this.bufferId = -1;
      this.context.registerCallback(this);
   }

   public DynamicVertexBuffer(NodeFactory factory, int flags) {
      super(factory, flags);
      this.context = (RenderContext)factory.getPipeline();
      this.bufferId = -1;
      this.context.registerCallback(this);
   }

   // Copies a shared array first, then moves its current values into the interleaved buffer.
   private GlesVertexArray prepareVertex(GlesVertexArray array, ByteBuffer buffer, int offset, int stride) {
      if(array.getCount() > 1) {
         array = (GlesVertexArray)array.copy();
      }

      // values is obtained before bindData swaps in the shared storage, and is then written back
      // through the new binding.
      Object values = array.allocateArray();
      array.bindData(buffer, offset, stride, this);
      array.writeConverted(0, values, 0, array.getVertexCount(), array.getDataType());
      return array;
   }

   /**
    * Lays the attributes out one after another inside each vertex. Each one is bound at the
    * running byte offset, which then grows by its size, so attributes of 12 and 8 bytes land at
    * offsets 0 and 12. An attribute that had to be copied replaces the original through
    * RefCounter.
    */
   private void updateVertices(ByteBuffer buffer, int stride) {
      int offset = 0;
      for(int index = 0; index < this.attributes.length; index++) {
         GlesVertexArray original = (GlesVertexArray)this.attributes[index];
         GlesVertexArray prepared = this.prepareVertex(original, buffer, offset, stride);
         if(prepared != original) {
            this.attributes[index] = (VertexAttributeArray)RefCounter.replace(this, prepared, original);
         }

         offset += prepared.getSize(true);
      }

      ((Buffer)buffer).rewind();
   }

   /**
    * Widens the dirty range to cover start through start+length-1. A clean state has firstDirty at
    * the capacity and lastDirty at -1, so the first write sets both ends. Writes of 24 bytes at 48
    * and then at 0 leave the range 0..71.
    */
   @Override
   public void onWrite(int start, int length) {
      if(start < this.firstDirty) {
         this.firstDirty = start;
      }

      int end = start + length - 1;
      if(end > this.lastDirty) {
         this.lastDirty = end;
      }

   }

   /**
    * Writes count vertices of floats at a byte offset: with elementCount 24 and count 2 it puts 12
    * floats from float index offset/4 and marks 48 bytes dirty. A FloatBuffer view is made on
    * demand when the stored view is not one, as happens after setInterleavedUnsupported stores the
    * ByteBuffer.
    */
   @Override
   public void setFloatData(int offset, float[] values, int start, int count) {
      Buffer view = this.floatView;
      FloatBuffer buffer;
      if(view instanceof FloatBuffer) {
         buffer = (FloatBuffer)view;
      } else {
         buffer = (FloatBuffer)BufferUtils.asTyped(this.data, 4);
         this.floatView = buffer;
      }

      ((Buffer)buffer).position(offset / 4);
      buffer.put(values, start, this.elementCount * count / 4);
      this.onWrite(offset, count * this.elementCount);
   }

   @Override
   protected void drawTo(Renderer3D target) {
      RenderNode renderer = (RenderNode)target;
      int id = this.bufferId;
      if(id == -1) {
         // With no storage yet, noop allocates the interleaved buffer before its capacity is read.
         if(this.data == null) {
            this.noop();
         }

         int capacity = this.data.capacity();
         this.context.setCallbackEnabled(this, true);
         // Reads the field again rather than id, so a value given to it during setCallbackEnabled
         // is the one bound.
         renderer.setRange(0, this.bufferId);
         renderer.uploadBuffer(0, this.data, capacity, this.context.getTileIndex(128));
         // After the full upload the range is reset to clean, so the partial upload below is
         // skipped.
         this.firstDirty = capacity;
         this.lastDirty = -1;
         this.count2 = 0;
      } else {
         renderer.setRange(0, id);
      }

      int last = this.lastDirty;
      if(last != -1) {
         ByteBuffer buffer = this.data;
         int first = this.firstDirty;
         // Sends only the dirty bytes, inclusive at both ends: firstDirty 0 and lastDirty 71
         // upload 72 bytes.
         renderer.uploadBufferAt(0, buffer, first, last - first + 1, this.context.getTileIndex(128));
         this.firstDirty = this.data.capacity();
         this.lastDirty = -1;
         this.count2 = 0;
      }

      renderer.drawBuffersAt((GlesVertexArray[])this.attributes, this.extraData, this.auxData, this.elementCount);
   }

   @Override
   public final int getIndex() {
      return this.bufferId;
   }

   @Override
   public void releaseAll() {
      super.releaseAll();
   }

   @Override
   public void setIndex(int id) {
      this.bufferId = id;
   }

   @Override
   public void setInterleavedUnsupported() {
      // sumAttributeSizes(true) returns the stride in bytes of one interleaved vertex, which also
      // becomes elementCount.
      int stride = this.sumAttributeSizes(true);
      // Sized at getAttributeCount() times the stride, so 4 and 24 give 96 bytes.
      ByteBuffer buffer = BufferUtils.allocate(this.getAttributeCount() * stride, this.getLocale());
      this.data = buffer;
      // floatView holds the ByteBuffer itself, so setFloatData builds a FloatBuffer view on its
      // first call.
      this.floatView = buffer;
      this.elementCount = stride;
      // Starts clean over the fresh buffer; drawTo still uploads it whole because there is no id
      // yet.
      this.firstDirty = buffer.capacity();
      this.lastDirty = -1;
      this.count2 = 0;
      this.updateVertices(buffer, stride);
   }

   @Override
   public boolean isEmpty() {
      // Returns true once storage exists; noop relies on this to allocate only while data is null.
      return this.data != null;
   }

   @Override
   public void noop() {
      super.noop();
      if(!this.isEmpty()) {
         this.setInterleavedUnsupported();
      }
   }

   /**
    * The callback is disabled only when an id was set by an upload, and the object unregisters
    * from the context in every case.
    */
   @Override
   protected void onRelease() {
      super.onRelease();
      if(this.bufferId != -1) {
         this.context.setCallbackEnabled(this, false);
      }

      ByteBuffer buffer = this.data;
      if(buffer != null) {
         BufferUtils.release(buffer);
         this.data = null;
         this.floatView = null;
      }

      this.context.unregisterCallback(this);
   }

   @Override
   protected final boolean isBuffered() {
      return this.data != null;
   }

   @Override
   public final int getDataSize() {
      // count2 goes back to 0 after each upload in drawTo and in setInterleavedUnsupported.
      return this.count2 * this.elementCount;
   }

   @Override
   public Object copy() {
      return new DynamicVertexBuffer(this);
   }
}
