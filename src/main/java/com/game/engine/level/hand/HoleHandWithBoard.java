/*
 * Extends HoleHand with a list of extra cards that break ties between hands whose base comparison
 * is equal.
 */
package com.game.engine.level.hand;

import com.util.array.IntList;

public class HoleHandWithBoard extends HoleHand {
   private IntList extraCards = new IntList(5, 16);

   public HoleHandWithBoard(HandIndexer indexer) {
      super(indexer);
   }

   @Override
   public void reset() {
      super.reset();
      this.extraCards.clear();
   }

   public final int cardAt(int index) {
      // Positions past the end give -1.
      return index < this.extraCards.getSize() ? this.extraCards.get(index) : -1;
   }

   @Override
   public int compareTo(Object other) {
      HoleHandWithBoard hand = (HoleHandWithBoard)other;
      int result = super.compareTo(other);
      // On a tie the first extra cards are compared through the indexer's compareRound even if
      // either is -1; the second cards are compared only when both hands have one.
      if (result == 0) {
         int mine = this.cardAt(0);
         int theirs = hand.cardAt(0);
         result = this.indexer.compareRound(mine, theirs);
         if (result == 0) {
            mine = this.cardAt(1);
            theirs = hand.cardAt(1);
            if (mine != -1 && theirs != -1) {
               result = this.indexer.compareRound(mine, theirs);
            }
         }
      }

      return result;
   }

   public final IntList getExtraCards() {
      return this.extraCards;
   }
}
