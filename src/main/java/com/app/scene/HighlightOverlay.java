/*
 * Animated effect with flag 16, bit 128 in group 2 and a pivot on the scene's node 9; clipping
 * ignores the bounds and lays any children out in one row from the origin, using its layer index,
 * scale and getFlags(3).
 */
package com.app.scene;

import com.b.e.q.geom.BoundingBox;
import com.game.engine.math.vector.Vector3;
import com.app.engine.node.layout.WidgetUtils;
import com.b.e.scene2.AnimatedEffect;

public class HighlightOverlay extends AnimatedEffect {
   public HighlightOverlay(SplashScene sp, int strokeColor, int height, int upperMargin, float lowerMargin) {
      super(sp, strokeColor, height, upperMargin, lowerMargin);
      this.addFlags(16);
      this.setBits(2, 128);
      this.setPivot(sp.getNode(9));
   }

   @Override
   protected void applyClip(BoundingBox bounds) {
      if (this.children != null) {
         WidgetUtils.layoutRow(this.children, Vector3.ZERO, this.getLayerIndex(), Float.NEGATIVE_INFINITY, this.getScale(), null, Float.NEGATIVE_INFINITY, this.getFlags(3));
      }

   }
}
