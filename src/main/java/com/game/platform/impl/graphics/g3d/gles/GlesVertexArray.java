/*
 * A vertex attribute array stored in a native ByteBuffer, read and written through a typed view at
 * a byte offset and stride. It either owns its storage, allocated in setLayout, or is bound by
 * bindData to a slice of a buffer shared with other attributes, which flag 64 marks. Only owned
 * storage is released here. Every put reports the byte range it touched to the listener given to
 * bindData and bumps updateCount; this is how DynamicVertexBuffer learns what to upload.
 */
package com.game.platform.impl.graphics.g3d.gles;

import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.VertexAttributeArray;
import com.app.core.util.BitMath;
import com.b.e.buffer2.BufferUtils;
import com.game.core.util.BufferListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class GlesVertexArray extends VertexAttributeArray {
   /**
    * MIN_VALUE until setLayoutConverted stores the RenderContext tile index for dataType.
    */
   public int handle = Integer.MIN_VALUE;
   public ByteBuffer byteData;
   private Buffer typedView;
   /**
    * Byte offset of this attribute inside each vertex; getExtraSize also returns it.
    */
   public short offsetX;
   /**
    * Bytes between consecutive elements; the typed put and get methods divide it by 4 or 2 to step
    * in elements.
    */
   public short stride;
   private BufferListener listener;

   /**
    * Takes its own copy of the storage. The listener is not carried over, so writes to the copy
    * notify nobody until bindData is called.
    */
   protected GlesVertexArray(GlesVertexArray other) {
      super(other);
      this.handle = other.handle;
      this.byteData = BufferUtils.copyBuffer(other.byteData, this.getLocale());
      this.typedView = BufferUtils.asTyped(this.byteData, this.dataType);
      this.offsetX = other.offsetX;
      this.stride = other.stride;
   }

   protected GlesVertexArray(NodeFactory factory, int flags) {
      super(factory, 405, flags);
   }

   // Flag 64 marks a buffer bound from outside; such a buffer is not released here.
   private void setData(ByteBuffer buffer, int offset, int stride, boolean shared) {
      if(this.byteData != null && !this.hasFlag(64)) {
         BufferUtils.release(this.byteData);
      }

      this.byteData = buffer;
      if(buffer == null) {
         this.typedView = null;
      } else {
         this.typedView = BufferUtils.asTyped(buffer, this.dataType);
         // The casts keep only values within the short range, at most 32767 bytes.
         this.offsetX = (short)offset;
         this.stride = (short)stride;
      }

      // The flag is set last, so the old buffer was judged by the previous binding's flag.
      this.setFlag(64, shared);
   }

   @Override
   protected void setLayout(int type, int count, int size) {
      super.setLayout(type, count, size);
      // A bound array keeps its shared slice. Otherwise it allocates count * size elements with
      // offset 0 and stride elementSize * getElementBytes().
      if(!this.hasFlag(64)) {
         this.setData(BufferUtils.allocateTyped(type, count * size, this.getLocale()), 0, this.elementSize * this.getElementBytes(), false);
      }
   }

   @Override
   protected void setLayoutConverted(int mode, int offset, int count, int usage) {
      super.setLayoutConverted(mode, offset, count, usage);
      this.handle = ((RenderContext)this.getOwner()).getTileIndex(this.dataType);
   }

   @Override
   public void putBytes(int offset, byte[] values, int start, int count) {
      // position is a byte index; the float, int and short variants divide it and the stride by
      // the element width.
      int position = offset + this.offsetX;
      BufferUtils.putBytes((ByteBuffer)this.typedView, values, start, this.elementSize, this.stride, position, count);
      BufferListener listener = this.listener;
      if(listener != null) {
         // Reports from the first element through the end of the last: count 3, stride 24 and
         // byteSize 12 give 2*24+12 = 60 bytes.
         listener.onWrite(position, (count - 1) * this.stride + this.byteSize);
      }

      ++this.updateCount;
   }

   @Override
   public void putFloats(int offset, float[] values, int start, int count) {
      int position = offset + this.offsetX;
      BufferUtils.putFloats((FloatBuffer)this.typedView, values, start, this.elementSize, this.stride / 4, position / 4, count);
      BufferListener listener = this.listener;
      if(listener != null) {
         listener.onWrite(position, (count - 1) * this.stride + this.byteSize);
      }

      ++this.updateCount;
   }

   @Override
   public void putInts(int offset, int[] values, int start, int count) {
      int position = offset + this.offsetX;
      BufferUtils.putInts((IntBuffer)this.typedView, values, start, this.elementSize, this.stride / 4, position / 4, count);
      BufferListener listener = this.listener;
      if(listener != null) {
         listener.onWrite(position, (count - 1) * this.stride + this.byteSize);
      }

      ++this.updateCount;
   }

   @Override
   public void putShorts(int offset, short[] values, int start, int count) {
      int position = offset + this.offsetX;
      BufferUtils.putShorts((ShortBuffer)this.typedView, values, start, this.elementSize, this.stride / 2, position / 2, count);
      BufferListener listener = this.listener;
      if(listener != null) {
         listener.onWrite(position, (count - 1) * this.stride + this.byteSize);
      }

      ++this.updateCount;
   }

   public final void bindData(ByteBuffer buffer, int offset, int stride, BufferListener listener) {
      ((Buffer)buffer).rewind();
      this.setData(buffer, offset, stride, true);
      this.listener = listener;
   }

   /**
    * Reads start at offsetX with no extra offset and step by stride.
    */
   @Override
   public void getBytes(byte[] values, int start, int count) {
      BufferUtils.getBytes((ByteBuffer)this.typedView, values, start, this.elementSize, this.stride, this.offsetX, count);
   }

   /**
    * Offset and stride are turned into float units by integer division, so both must be multiples
    * of 4 bytes.
    */
   @Override
   public void getFloats(float[] values, int start, int count) {
      BufferUtils.getFloats((FloatBuffer)this.typedView, values, start, this.elementSize, this.stride / 4, this.offsetX / 4, count);
   }

   @Override
   public void getInts(int[] values, int start, int count) {
      BufferUtils.getInts((IntBuffer)this.typedView, values, start, this.elementSize, this.stride / 4, this.offsetX / 4, count);
   }

   @Override
   public void getShorts(short[] values, int start, int count) {
      BufferUtils.getShorts((ShortBuffer)this.typedView, values, start, this.elementSize, this.stride / 2, this.offsetX / 2, count);
   }

   @Override
   public final int getExtraSize() {
      return this.offsetX;
   }

   @Override
   protected final int paddingFor(int size) {
      // Pads attribute sizes to a 4-byte alignment, which keeps float and int offsets divisible by
      // 4.
      return BitMath.paddingToAlign(size, 4);
   }

   @Override
   protected void onRelease() {
      super.onRelease();
      if(this.byteData != null) {
         // Shared storage belongs to the buffer that bound it, so here it is only dropped and not
         // released.
         if(!this.hasFlag(64)) {
            BufferUtils.release(this.byteData);
         }

         this.byteData = null;
         this.typedView = null;
      }

   }

   @Override
   public Object copy() {
      return new GlesVertexArray(this);
   }
}
