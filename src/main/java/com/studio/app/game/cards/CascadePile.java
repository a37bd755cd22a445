/*
 * Draws a card from its index using five child sprites: face, suit, rank, and upper and lower
 * markers. refreshView derives the suit, position and level from the resource RankIndexer and maps
 * them to sprite frames through the static helpers. The markers are placed relative to the face's
 * pick box. setActive switches the lower marker between two frames.
 */
package com.studio.app.game.cards;

import com.game.engine.level.hand.RankIndexer;
import com.b.e.q.geom.BoundingBox;
import com.zaldarel.draw.QuadSink;
import com.zaldarel.draw.TileSprite;
import com.zaldarel.draw.TiledNode;
import com.app.game.wheel.Toggleable;
import com.app.game.wheel.WheelGame;

public class CascadePile extends CardStackBase implements Toggleable {
   /**
    * Maps suit 0 to 3 onto a suit frame, so a suit outside 0 to 3 throws.
    */
   private static final int[] order = new int[]{3, 0, 2, 1};
   private int offValue = 0;
   private int onValue = 1;

   public CascadePile(CardStackBase source) {
      super(source);
   }

   public CascadePile(WheelGame game, int id, int layer) {
      super(game, id, layer);
   }

   protected static int getDepthOffset(RankIndexer indexer, int level) {
      return level == 0 ? 4 : 0;
   }

   /**
    * The offset stays 0 for the fixed suit or position 0. Otherwise it counts down from highIndex,
    * and level 0 adds minRank. For example, highIndex 12, position 3 and level 0 with minRank 2
    * give 10 + 2 = 12.
    */
   protected static int computeOffset(RankIndexer indexer, int suit, int position, int level) {
      int maxRank = indexer.getFixedCount();
      int offset = 0;
      if (suit != maxRank && position != 0) {
         offset = indexer.getHighIndex() - position + 1;
      }

      return level == 0 ? offset + indexer.getMinRank() : offset;
   }

   protected static int getOrderValue(RankIndexer indexer, int suit) {
      return order[suit];
   }

   @Override
   protected void refreshView() {
      boolean showText = false;
      TileSprite face = (TileSprite) this.getChildAt(0);
      TileSprite suitSprite = (TileSprite) this.getChildAt(1);
      TileSprite rankSprite = (TileSprite) this.getChildAt(2);
      TileSprite upperSprite = (TileSprite) this.getChildAt(3);
      TileSprite lowerSprite = (TileSprite) this.getChildAt(4);
      int index = this.getIndex();
      // Index -1 hides the face. The text sprites stay hidden because showText remains false.
      if (index == -1) {
         face.setFlag(false);
      } else {
         RankIndexer indexer = (RankIndexer) GameResources.getResources();
         int suit = indexer.roundOfIndex(index);
         int position = indexer.mapIndex(index);
         int level = indexer.roundOfIndex(index);
         int depth = getDepthOffset(indexer, level);
         int suitFrame = getOrderValue(indexer, suit);
         int rankFrame = computeOffset(indexer, suit, position, level);
         face.invalidate();
         suitSprite.invalidate();
         rankSprite.invalidate();
         upperSprite.invalidate();
         lowerSprite.invalidate();
         BoundingBox bounds = face.getPickShape();
         face.setFrame(depth);
         suitSprite.setFrame(suitFrame);
         rankSprite.setFrame(rankFrame);
         // The upper marker sits at 20 percent of the face height and the lower one at its bottom
         // edge.
         upperSprite.getTransformForUpdate().setTranslation(0.0F, bounds.lerpY(0.2F), 0.0F);
         lowerSprite.getTransformForUpdate().setTranslation(0.0F, bounds.lerpY(1.0F), 0.0F);
         // Text is shown only while the view is unlocked and enabled.
         if (!this.isLocked()) {
            showText = this.isEnabled();
         }

         face.setFlag(true);
      }

      suitSprite.setFlag(showText);
      rankSprite.setFlag(showText);
      upperSprite.setFlag(showText);
      lowerSprite.setFlag(showText);
   }

   public void bindCards(TiledNode face, TiledNode suitSprite, TiledNode rankSprite, TiledNode upperSprite, TiledNode lowerSprite) {
      // The capacity is 6, but only five children are bound.
      this.initChildren(6, false);
      this.setChild(0, face);
      this.setChild(1, suitSprite);
      this.setChild(2, rankSprite);
      this.setChild(3, upperSprite);
      this.setChild(4, lowerSprite);
   }

   @Override
   public void setActive(boolean active) {
      ((QuadSink) this.getChildAt(4)).setFrame(active ? this.onValue : this.offValue);
   }

   @Override
   public Object copy() {
      return new CascadePile(this);
   }
}
