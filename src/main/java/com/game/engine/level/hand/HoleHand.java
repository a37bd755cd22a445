/*
 * Holds one evaluation result: a rank that is -1 until set, the hole cards the evaluator picked,
 * and the used cards filled from the rest of the hand.
 */
package com.game.engine.level.hand;

import com.util.array.IntList;
import com.core.util.ObjectComparisons;

public class HoleHand implements Comparable {
   protected final HandIndexer indexer;
   private int rank;
   private final IntList usedCards;
   private final IntList holeCards;

   public HoleHand(HandIndexer indexer) {
      this.rank = -1;
      this.holeCards = new IntList(5, 10);
      this.usedCards = new IntList(5, 10);
      this.indexer = indexer;
   }

   public void reset() {
      this.rank = -1;
      this.holeCards.clear();
      this.usedCards.clear();
   }

   public void setRank(int rank) {
      this.rank = rank;
   }

   @Override
   public int compareTo(Object other) {
      HoleHand hand = (HoleHand)other;
      // An unranked hand against a ranked one gives 1, a ranked one against an unranked one gives
      // 2, two unranked hands give 0, and two ranked hands defer to compareInts on their ranks.
      if (!this.isRanked()) {
         return hand.isRanked() ? 1 : 0;
      } else {
         return !hand.isRanked() ? 2 : ObjectComparisons.compareInts(this.rank, hand.rank);
      }
   }

   public final int getRank() {
      return this.rank;
   }

   public final boolean isRanked() {
      return HandEvaluator.isValid(this.rank);
   }

   public final IntList getHoleCards() {
      return this.holeCards;
   }

   public final IntList getUsedCards() {
      return this.usedCards;
   }
}
