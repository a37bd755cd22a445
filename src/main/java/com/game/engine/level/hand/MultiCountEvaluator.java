/*
 * Keeps, alongside the base counts, one sorted rank list per count, where list k holds the ranks
 * that currently have exactly k plus one cards. refreshNodes fills a RoundSetNode with every rank
 * reaching a minimum count, highest rank first, and copies that rank's hand cards into the node in
 * the same order as its counts.
 */
package com.game.engine.level.hand;

import com.util.array.IntList;

public abstract class MultiCountEvaluator extends HandEvaluator {
   private IntList[] cardSetsByCount;

   public MultiCountEvaluator(HandIndexer indexer, int fixedLimit, int handSize, int nodeCount, int maxCount) {
      super(indexer, fixedLimit, handSize, nodeCount);
      int groupSize = indexer.getGroupSize();
      this.cardSetsByCount = new IntList[maxCount];

      for(int i = 0; i < maxCount; ++i) {
         this.cardSetsByCount[i] = new IntList(groupSize / 2, groupSize / 2);
      }

   }

   @Override
   public void reset() {
      super.reset();

      for(int i = 0; i < this.cardSetsByCount.length; ++i) {
         this.cardSetsByCount[i].clear();
      }

   }

   protected void refreshNodes(RoundSetNode node, int minCount) {
      for(int rank = this.getIndexer().getGroupSize() - 1; rank >= 0; --rank) {
         this.refreshNodeAt(node, minCount, rank + 0);
      }

   }

   protected final void refreshNodeAt(RoundSetNode node, int minCount, int rank) {
      int count = this.getRankCount(rank);
      if (count >= minCount && !node.hasCard(rank)) {
         node.addValue(rank, count);
         this.collect(this.getHandSet(), node.getCards(), rank, count);
      }

   }

   @Override
   public boolean addCard(int card) {
      int rank = this.getIndexer().mapIndex(card);
      int count = this.getRankCount(rank);
      // count is read before the base class increments it, and a rank already holding maxCount
      // cards is refused. Example: a second card of rank 5 moves 5 from list 0 to list 1.
      if (count < this.cardSetsByCount.length && super.addCard(card)) {
         this.cardSetsByCount[count].insertSorted(rank);
         if (count > 0) {
            this.cardSetsByCount[count - 1].removeValue(rank);
         }

         return true;
      } else {
         return false;
      }
   }

   protected final int getSetCount(int count) {
      return this.cardSetsByCount[count].getSize();
   }
}
