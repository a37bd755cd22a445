/*
 * A vertex buffer whose attribute arrays are GlesVertexArray and which draws by handing them to a
 * RenderNode. A static helper packs up to five attribute arrays into a reused array of exactly the
 * needed length.
 */
package com.game.platform.impl.graphics.g3d.gles;

import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.Renderer3D;
import com.b.e.n.scene.VertexAttributeArray;
import com.b.e.n.scene.VertexBuffer;
import com.util.array.PrimitiveArrays;

public class VertexBufferArray extends VertexBuffer {
   /**
    * Static and shared, so the array gatherBuffers returns is overwritten by the next call;
    * callers must use it before calling again.
    */
   private static GlesVertexArray[] scratch = new GlesVertexArray[5];
   // Result arrays by length, reused between calls.
   private static GlesVertexArray[][] pool;

   static {
      pool = new GlesVertexArray[][]{new GlesVertexArray[1], new GlesVertexArray[2], new GlesVertexArray[3], new GlesVertexArray[4], new GlesVertexArray[5]};
   }

   protected VertexBufferArray(VertexBufferArray other) {
      super(other);
   }

   protected VertexBufferArray(NodeFactory factory, int flags) {
      super(factory, flags);
   }

   /**
    * Non-null first, second and third fill scratch in order, then rest is appended through
    * compactCopy using the count it returns. The total selects pool[count - 1], so with only first
    * and third set and no rest the result is a two-slot array.
    */
   protected static GlesVertexArray[] gatherBuffers(VertexAttributeArray first, VertexAttributeArray second, VertexAttributeArray third, VertexAttributeArray[] rest) {
      int count;
      if(first != null) {
         scratch[0] = (GlesVertexArray)first;
         count = 1;
      } else {
         count = 0;
      }

      if(second != null) {
         scratch[count] = (GlesVertexArray)second;
         count++;
      }

      if(third != null) {
         scratch[count] = (GlesVertexArray)third;
         count++;
      }

      if(rest != null) {
         count += PrimitiveArrays.compactCopy(scratch, count, rest, 0, rest.length);
      }

      GlesVertexArray[] result = pool[count - 1];
      System.arraycopy(scratch, 0, result, 0, count);
      return result;
   }

   /**
    * auxData is passed only when extraCount is non-zero.
    */
   protected void drawTo(Renderer3D target) {
      ((RenderNode)target).drawBuffers((GlesVertexArray[])this.attributes, this.extraData, this.extraCount == 0?null:this.auxData);
   }

   @Override
   protected VertexAttributeArray[] allocAttributes(int size) {
      // Creating a GlesVertexArray[] lets drawTo cast attributes to that array type.
      return new GlesVertexArray[size];
   }

   @Override
   public Object copy() {
      return new VertexBufferArray(this);
   }
}
