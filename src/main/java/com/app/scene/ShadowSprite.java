/*
 * Draws a marker that follows the pointer. Each tick moves it to the pointer's last position
 * relative to the bounds and tints its single child image by pointer state; with no pointer it
 * disables itself. Its bounds are one static square shared by every instance and sized by
 * whichever instance is built first. In stereo rendering without render flag 16, the tint also
 * fades toward the edges of the bounds.
 */
package com.app.scene;

import com.b.e.engine.GameEngine;
import com.b.e.view.ColorLayer;
import com.b.e.view.ColorMath;
import com.zaldarel.draw.OutlineSprite;
import com.b.e.q.geom.BoundingBox;
import com.b.e.scene.SceneNode;
import com.b.e.al.input.Pointer;
import com.b.e.scene2.TriggerAction;

public class ShadowSprite extends TriggerAction {
   private static BoundingBox shadowShape;

   public ShadowSprite(SplashScene sp, int caption, int text, SceneNode image) {
      super(sp, caption, text);
      this.setBits(2, 128);
      this.initChildren(1, false);
      // Built once: an average scale of 2 gives a half size of 10, so the square spans -10 to 10
      // on both axes.
      if (shadowShape == null) {
         shadowShape = new BoundingBox();
         float halfSize = sp.getAverageScale() * 5.0F;
         shadowShape.setRect(-halfSize, -halfSize, halfSize, halfSize);
      }

      if (image != null) {
         // An OutlineSprite child swaps bit 128 for bit 4 in group 2.
         if (image instanceof OutlineSprite) {
            this.clearBits(2, 128);
            this.setBits(2, 4);
         }

         this.setChild(0, image);
      }

   }

   @Override
   protected BoundingBox computeBounds(BoundingBox bounds, BoundingBox parentBounds) {
      return shadowShape;
   }

   @Override
   public void onTick(Pointer pointer, long time, BoundingBox bounds) {
      super.onTick(pointer, time, bounds);
      // Stays 0 unless the pointer type matches mask 656 or the elapsed time is under 66.
      int color = 0;
      if (pointer == null) {
         this.setEnabled(false);
      } else {
         SceneNode child = this.getChild(0);
         if (child != null) {
            child.attachShape(shadowShape);
         }
         float pointerX = pointer.getLastX();
         float pointerY = pointer.getLastY();
         float localX = pointerX - bounds.minX;
         float localY = pointerY - bounds.minY;
         float fade = 1.0F;
         this.getTransformForUpdate().setTranslation(localX, localY, 0.0F);
         if ((pointer.getLastType() & 656) != 0) {
            color = -65536;
         } else {
            // Tick time minus the pointer's duration, truncated to int.
            int elapsed = (int)(time - pointer.getDuration());
            if (elapsed < 66) {
               color = -256;
               if (elapsed > 66) {
                  fade = 1.0F - (float)(elapsed - 66) / 0.0F;
               }
            }
         }

         GameEngine engine = this.getShape().getContext();
         if (engine.isStereoActive() && !engine.getRenderManager().isEnabled(16)) {
            // Fade out near the edges of the bounds
            float x = bounds.normalizeX(localX);
            float y = bounds.normalizeY(localY);
            float alpha;
            // Example: normalized x 0.1 gives alpha 0.4, and x 0.9 is mirrored to 0.1 and gives
            // 0.4 as well; the lowest of the x, y and earlier fades wins.
            if (x < 0.25F) {
               alpha = Math.max(0.0F, x / 0.25F);
               fade = Math.min(fade, alpha);
            } else if (x >= 0.75F) {
               x = 1.0F - x;
               alpha = Math.max(0.0F, x / 0.25F);
               fade = Math.min(fade, alpha);
            }

            if (y < 0.25F) {
               alpha = Math.max(0.0F, y / 0.25F);
               fade = Math.min(fade, alpha);
            } else if (y >= 0.75F) {
               y = 1.0F - y;
               alpha = Math.max(0.0F, y / 0.25F);
               fade = Math.min(fade, alpha);
            }
         }

         // A fade below 1 scales the colour by fade × 255, so 0.4 gives 102.
         if (fade < 1.0F) {
            color = ColorMath.scaleColor(color, (int)(fade * 255.0F));
         }

         this.invalidate();
         this.setTint(color);
      }
   }

   /**
    * Only a ColorLayer child is tinted; any other child ignores the colour.
    */
   public void setTint(int color) {
      SceneNode image = this.getChild(0);
      if (image instanceof ColorLayer) {
         ((ColorLayer)image).setColor(0, color);
      }

   }
}
