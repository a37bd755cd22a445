/*
 * An index array whose values live in a native ByteBuffer and are reached through a typed view
 * (byte, short or int) matching the array's dataType. setLayout allocates the storage and rebuilds
 * the view. setLayoutConverted fetches a handle from the owning RenderContext. The put and get
 * methods move whole blocks through the view from position zero. onRelease frees the storage, and
 * copy makes an independent duplicate.
 */
package com.game.platform.impl.graphics.g3d.gles;

import com.b.e.n.scene.IntIndexArray;
import com.b.e.n.scene.NodeFactory;
import com.b.e.buffer2.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class DataBuffer extends IntIndexArray {
   /**
    * MIN_VALUE until setLayoutConverted stores the RenderContext tile index for dataType.
    */
   public int handle = Integer.MIN_VALUE;
   public ByteBuffer byteData;
   private Buffer typedView;

   /**
    * Duplicates the native storage and builds a typed view over the copy, so the two arrays do not
    * share data; the handle is kept.
    */
   protected DataBuffer(DataBuffer other) {
      super(other);
      this.handle = other.handle;
      this.byteData = BufferUtils.copyBuffer(other.byteData, this.getLocale());
      this.typedView = BufferUtils.asTyped(this.byteData, this.dataType);
   }

   protected DataBuffer(NodeFactory factory, int flags) {
      super(factory, flags);
   }

   /**
    * Frees the previous storage before adopting the new one; a null buffer leaves the array with
    * no view at all.
    */
   private void setBuffer(ByteBuffer buffer, int offset, int stride) {
      ByteBuffer previous = this.byteData;
      if(previous != null) {
         BufferUtils.release(previous);
      }

      this.byteData = buffer;
      this.typedView = buffer == null?null:BufferUtils.asTyped(buffer, this.dataType);
   }

   @Override
   protected void setLayout(int type, int count, int size) {
      super.setLayout(type, count, size);
      this.setBuffer(BufferUtils.allocateTyped(type, count * size, this.getLocale()), 0, this.elementSize * this.getElementBytes());
   }

   @Override
   protected void setLayoutConverted(int mode, int offset, int count, int usage) {
      super.setLayoutConverted(mode, offset, count, usage);
      this.handle = ((RenderContext)this.getOwner()).getTileIndex(this.dataType);
   }

   /**
    * Rewinds the view and writes count values at its start; every put also bumps updateCount so
    * the change can be detected.
    */
   @Override
   public void putBytes(int offset, byte[] values, int start, int count) {
      ((ByteBuffer)this.typedView.rewind()).put(values, start, count);
      ++this.updateCount;
   }

   @Override
   public void putInts(int offset, int[] values, int start, int count) {
      ((IntBuffer)this.typedView.rewind()).put(values, start, count);
      ++this.updateCount;
   }

   @Override
   public void putShorts(int offset, short[] values, int start, int count) {
      ((ShortBuffer)this.typedView.rewind()).put(values, start, count);
      ++this.updateCount;
   }

   @Override
   public void getBytes(byte[] values, int start, int count) {
      ((ByteBuffer)this.typedView.rewind()).get(values, start, count);
   }

   @Override
   public void getInts(int[] values, int start, int count) {
      ((IntBuffer)this.typedView.rewind()).get(values, start, count);
   }

   @Override
   public void getShorts(short[] values, int start, int count) {
      ((ShortBuffer)this.typedView.rewind()).get(values, start, count);
   }

   @Override
   protected void onRelease() {
      super.onRelease();
      // Storage and view are cleared together so a second release finds nothing left to free.
      ByteBuffer buffer = this.byteData;
      if(buffer != null) {
         BufferUtils.release(buffer);
         this.byteData = null;
         this.typedView = null;
      }

   }

   @Override
   public Object copy() {
      return new DataBuffer(this);
   }
}
