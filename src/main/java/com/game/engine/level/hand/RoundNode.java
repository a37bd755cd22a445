/*
 * Base for the nodes an evaluator refreshes: each holds a value the evaluator compares with the
 * node's index, a card list, a list of counts filled through addCard, and a total computed once by
 * the subclass and cached until reset.
 */
package com.game.engine.level.hand;

import com.util.array.IntList;

public abstract class RoundNode {
   private final HandIndexer indexer;
   private final IntList cards;
   private IntList filterSet;
   private int value;
   /**
    * -1 marks the total as not computed, so a computeTotal result of -1 is recomputed on every
    * getTotal.
    */
   private int cachedTotal = -1;

   public RoundNode(HandIndexer indexer) {
      this.indexer = indexer;
      this.cards = new IntList(8, 16);
      this.filterSet = new IntList(2, 4);
   }

   protected final HandIndexer getIndexer() {
      return this.indexer;
   }

   public final void setValue(int value) {
      this.value = value;
   }

   public void reset() {
      this.value = -1;
      this.cards.clear();
      this.filterSet.clear();
      this.cachedTotal = -1;
   }

   public final void addCard(int card) {
      this.filterSet.add(card);
   }

   public final int getValue() {
      return this.value;
   }

   public final IntList getCards() {
      return this.cards;
   }

   protected final int getFilterSize() {
      return this.filterSet.getSize();
   }

   protected final int countInFilter(int index) {
      return this.filterSet.get(index);
   }

   public final int getTotal() {
      if (this.cachedTotal == -1) {
         this.cachedTotal = this.computeTotal();
      }

      return this.cachedTotal;
   }

   protected abstract int computeTotal();
}
