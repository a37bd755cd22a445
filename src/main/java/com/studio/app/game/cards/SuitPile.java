/*
 * Draws a card from its index as a face plus suit and rank sprites. The suit order table and rank
 * formula change when the resource indexer is named S52. refreshView colors the face from the
 * card's level and active flag. A locked card hides both sprites and recolors the face only under
 * S40.
 */
package com.studio.app.game.cards;

import com.game.engine.level.hand.RankIndexer;
import com.b.e.q.geom.BoundingBox;
import com.zaldarel.draw.TileSprite;
import com.zaldarel.draw.TiledNode;
import com.app.game.wheel.WheelGame;

public class SuitPile extends CardStackBase {
   private static final int[] altOrder = new int[]{2, 0, 1, 3};
   private static final int[] baseOrder = new int[]{3, 0, 1, 2};

   public SuitPile(CardStackBase source) {
      super(source);
   }

   public SuitPile(WheelGame game, int id, int layer) {
      super(game, id, layer);
   }

   protected static int getOrderIndex(RankIndexer indexer, int suit) {
      // The lookup indexes a four-entry table, so the suit must be between 0 and 3.
      return indexer.hasName("S52") ? altOrder[suit] : baseOrder[suit];
   }

   /**
    * The fixed suit always takes minRank, and position 0 takes 0 under S52 or 13 otherwise. For
    * example, with highIndex 12 and position 11 the rank is 1, giving 2 under S52 or 15 otherwise.
    * Position 5 gives 7, which with minRank 2 becomes 7 + 11 + 1 = 19.
    */
   protected static int computeRank(RankIndexer indexer, int suit, int position) {
      if (suit == indexer.getFixedCount()) {
         return indexer.getMinRank();
      } else if (position == 0) {
         return indexer.hasName("S52") ? 0 : 13;
      } else {
         int rank = indexer.getHighIndex() - position;
         if (rank <= 2) {
            return indexer.hasName("S52") ? rank + 1 : rank + 14;
         } else {
            return rank + (13 - indexer.getMinRank()) + 1;
         }
      }
   }

   private int getSuitLevel(RankIndexer indexer, int index) {
      boolean fullDeck = indexer.hasName("S52");
      return fullDeck ? indexer.roundOfIndex(index) : 1;
   }

   /**
    * Level 1 uses the background color when active and red when inactive, and any other level is
    * black.
    */
   private int resolveColor(int level, boolean active) {
      return this.getRoot().getCache().getIntValue(level == 1 ? (active ? "colorBG" : "colorRed") : "colorBlack");
   }

   @Override
   protected void refreshView() {
      boolean showText = false;
      TileSprite face = (TileSprite) this.getChildAt(0);
      TileSprite suitSprite = (TileSprite) this.getChildAt(1);
      TileSprite rankSprite = (TileSprite) this.getChildAt(2);
      int index = this.getIndex();
      if (index == -1) {
         face.setFlag(false);
      } else {
         RankIndexer indexer = (RankIndexer) GameResources.getResources();
         int suit = indexer.roundOfIndex(index);
         int order = getOrderIndex(indexer, suit);
         int rank = computeRank(indexer, suit, indexer.mapIndex(index));
         face.invalidate();
         suitSprite.invalidate();
         rankSprite.invalidate();
         BoundingBox bounds = face.getPickShape();
         suitSprite.setFrame(order);
         // The suit sprite sits at 74 percent of the face height and the rank sprite at 27
         // percent.
         suitSprite.getTransformForUpdate().setTranslation(0.0F, bounds.lerpY(0.74F), 0.0F);
         rankSprite.setFrame(rank);
         rankSprite.getTransformForUpdate().setTranslation(0.0F, bounds.lerpY(0.27F), 0.0F);
         // A locked face stays visible with its text hidden. It is recolored black only under S40.
         if (this.isLocked()) {
            if (indexer.hasName("S40")) {
               face.setColor(0, this.resolveColor(0, this.isActiveFlag()));
            }

            face.setFlag(true);
         } else {
            int level = this.getSuitLevel(indexer, index);
            face.setColor(0, this.resolveColor(level, this.isActiveFlag()));
            face.setFlag(true);
            showText = this.isEnabled();
         }
      }

      suitSprite.setFlag(showText);
      rankSprite.setFlag(showText);
   }

   public void bindCards(TiledNode face, TiledNode suitSprite, TiledNode rankSprite) {
      // The capacity is 4 and three children are bound. Both text sprites get the card text color
      // once, here.
      this.initChildren(4, false);
      this.setChild(0, face);
      int textColor = this.getRoot().getCache().getIntValue("colorCardText");
      suitSprite.setColor(0, textColor);
      this.setChild(1, suitSprite);
      rankSprite.setColor(0, textColor);
      this.setChild(2, rankSprite);
   }

   @Override
   public Object copy() {
      return new SuitPile(this);
   }
}
