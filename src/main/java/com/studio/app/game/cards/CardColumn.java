/*
 * Holds a vertical pile of card widgets for the board, one column per slot. applyClip offsets each
 * card upward from the last one. onCardsChanged toggles the target's flag for an empty pile and
 * enables only the first card otherwise. The lock and activate helpers pass their state down to
 * each card's CardStackBase view.
 */
package com.studio.app.game.cards;

import com.b.e.q.geom.BoundingBox;
import com.b.e.scene.SceneNode;
import com.app.game.wheel.ActionWidget;
import com.app.game.wheel.CardHolder;

public class CardColumn extends CardHolder {
   private boolean emptyHighlight;

   public CardColumn(GameScreen screen, int id, int layer, SceneNode target, int slot, boolean flag) {
      super(screen, id, layer, target, slot, flag);
   }

   @Override
   protected void applyClip(BoundingBox bounds) {
      int count = this.getCardCount();

      for (int position = 0; position < count; position++) {
         ActionWidget card = this.getCardAt(count - 1 - position);
         float step = 0.09F;
         step *= card.getPickShape().width();
         card.getTransformForUpdate().setTranslation(0.0F, (float) position * step, 0.0F);
      }

   }

   @Override
   public void setSelectable(boolean locked) {
      int count = this.getCardCount();

      for (int position = 0; position < count; position++) {
         CardCounterWidget card = (CardCounterWidget) this.getCardAt(position);
         CardStackBase stack = (CardStackBase) card.getTarget();
         stack.setLocked(locked);
      }

   }

   public void setEmptyHighlight(boolean emptyHighlight) {
      this.emptyHighlight = emptyHighlight;
   }

   @Override
   protected void onCardsChanged() {
      SceneNode target = this.getTarget();
      int count = this.getCardCount();
      if (count == 0) {
         if (this.emptyHighlight) {
            target.setFlag(false);
         } else {
            target.setFlag(true);
         }
      } else {
         target.setFlag(false);

         for (int position = 0; position < count; position++) {
            CardCounterWidget card = (CardCounterWidget) this.getCardAt(position);
            CardStackBase stack = (CardStackBase) card.getTarget();
            stack.setEnabled(position == 0);
         }
      }

   }

   /**
    * Called by BoardCardStack when the lose color is applied, to mark every card active.
    */
   void setAllActive() {
      int count = this.getCardCount();

      for (int position = 0; position < count; position++) {
         CardCounterWidget card = (CardCounterWidget) this.getCardAt(position);
         CardStackBase stack = (CardStackBase) card.getTarget();
         stack.setActiveFlag(true);
      }

   }
}
