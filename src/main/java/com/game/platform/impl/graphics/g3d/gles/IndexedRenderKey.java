/*
 * A RenderKey that carries the integer index RenderContext.setPassFlag assigns: the
 * bindVertexBuffer result on create, and -1 after release.
 */
package com.game.platform.impl.graphics.g3d.gles;

import com.b.e.buffer.IndexedSlot;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.RenderKey;

public class IndexedRenderKey extends RenderKey implements IndexedSlot {
   public int index = -1;

   IndexedRenderKey(NodeFactory factory) {
      super(factory);
   }

   @Override
   public final int getIndex() {
      return this.index;
   }

   @Override
   public void setIndex(int index) {
      this.index = index;
   }
}
