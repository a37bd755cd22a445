/*
 * A drawable surface node that shows a SentityWorld through a Renderer listener. attach binds the
 * world and renderer and matches this node's layer to the world's. Each event steps the world,
 * each update schedules its release walk, and draw hands the world to the listener.
 */
package com.b.e.scene;

import com.b.e.q.geom.BoundingBox;
import com.b.e.q.transform2.Transform;
import com.app.pool.Poolable;
import com.b.e.al.visitors.InputNode;
import com.b.e.al.visitors.MultiTouchNode;
import com.b.e.view.Drawable;
import com.b.e.view.Graphics;
import com.app.engine.render.Renderer;

public class SentityWorldView extends SurfaceNode implements Drawable {
   private int passCount;
   private SentityWorld world;

   public SentityWorldView(Scene var1, int var2, int var3) {
      super(var1, var2, var3);
      this.setFlagBits(2097152);
      this.updateFlags(2, 260);
   }

   /**
    * Resets passCount so the next draw asks the listener for a first frame; without a world or
    * world layer this node's layer is cleared.
    */
   public void attach(SentityWorld var1, Renderer var2) {
      this.world = var1;
      this.setListener(var2);
      this.passCount = 0;
      if (this.world != null) {
         InputNode var3 = var1.getLayer();
         if (var3 != null) {
            this.getFirstLayer();
            this.layer.initialize(var3.getRank());
         } else {
            this.setLayer((InputNode)null);
         }

         if (this.layer != null) {
            this.layer.setRenderState(var2, (MultiTouchNode)var1.getLayer());
         }
      } else {
         this.setLayer((InputNode)null);
      }

   }

   @Override
   protected BoundingBox computeBounds(BoundingBox var1, BoundingBox var2) {
      // Keeps var1's extent but flattens it to the single z plane var1.getZ().
      var2.setTo(var1);
      var2.maxZ = var2.minZ = var1.getZ();
      return var2;
   }

   @Override
   public void draw(Graphics var1, Transform var2, int var3) {
      if (this.listener != null) {
         boolean var4;
         // Only the first draw after attach passes true to getFrame.
         if (this.passCount == 0) {
            var4 = true;
         } else {
            var4 = false;
         }

         int var5 = this.listener.getFrame(var4);
         this.listener.draw(var1, this.world, var3, var5);
         ++this.passCount;
      }

   }

   @Override
   public final SentityWorld findOwnerNode() {
      return this.world;
   }

   @Override
   protected void applyClip(BoundingBox var1) {
      if (this.listener != null) {
         // The clip box is truncated to ints before reaching the renderer.
         this.listener.setBounds((int)var1.minX, (int)var1.minY, (int)var1.width(), (int)var1.height());
      }

   }

   @Override
   protected void onEvent(int var1) {
      super.onEvent(var1);
      // The world is only stepped when this view has flag 2097152, which the constructor sets, and
      // the world lacks flag 4. A null world is skipped.
      if (this.hasFlagBit(2097152) && this.world != null && !this.world.hasFlagBit(4)) {
         this.world.onValue(var1);
      }

   }

   @Override
   protected void onRelease() {
      super.onRelease();
      // The world is disposed with this view only when bit 1048576 is set here; the constructor
      // sets 2097152, not this bit.
      if (this.hasFlagBit(1048576)) {
         SentityWorld var1 = this.world;
         if (var1 != null) {
            var1.dispose();
         }
      }

   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      SentityWorld var1 = this.world;
      if (var1 != null) {
         SentityHelper.scheduleRender(var1);
      }

   }

   @Override
   public void setSequence(Poolable var1) {
   }
}
