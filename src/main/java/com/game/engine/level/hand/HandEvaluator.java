/*
 * Accumulates added cards into a hand list plus per-group, per-rank and per-round counts, all
 * indexed through a HandIndexer, and leaves rank-specific work to subclasses through createNode,
 * refreshNode and evaluateFrom. A successful addCard marks the state dirty; the next
 * getCachedCount or findNode runs recompute, which refreshes every node and sums the totals of the
 * nodes it accepted. evaluateWith then tries candidate indexes below that sum and falls back to
 * evaluateLeaf. The counts only grow until reset zeroes them.
 */
package com.game.engine.level.hand;

import com.util.array.IntList;
import com.util.array.PrimitiveArrays;
import com.app.bits.BitUtils;
import com.app.bits.FlagSet;

public abstract class HandEvaluator extends FlagSet {
   private final HandIndexer indexer;
   /**
    * One slot per indexer group, indexed by roundOfIndex of each card.
    */
   private final int[] groupCounts;
   /**
    * Indexed by mapIndex, a card's position inside its group.
    */
   private final int[] rankCounts;
   /**
    * Indexed by roundOf and used by addCard to refuse a repeat.
    */
   private final int[] roundCounts;
   private final int handSize;
   private final RoundNode[] nodes;
   private final int nodeCount;
   private final int fixedLimit;
   private final IntList handSet;
   /**
    * Sum of accepted node totals; valid only while dirty is false, so read it through
    * getCachedCount.
    */
   private int cachedCount;
   private boolean dirty;

   public HandEvaluator(HandIndexer indexer, int fixedLimit, int handSize, int nodeCount) {
      this.indexer = indexer;
      this.groupCounts = new int[indexer.getWidth()];
      this.rankCounts = new int[indexer.getDeckSize()];
      this.roundCounts = new int[indexer.getTotalCount()];
      this.fixedLimit = fixedLimit;
      this.handSize = handSize;
      this.nodeCount = nodeCount;
      this.handSet = new IntList(handSize, handSize);
      this.nodes = new RoundNode[nodeCount];

      // createNode runs inside this constructor, so an override sees none of the subclass's own
      // fields yet.
      for(int i = 0; i < nodeCount; ++i) {
         this.nodes[i] = this.createNode(indexer);
      }

   }

   protected abstract RoundNode createNode(HandIndexer indexer);

   /**
    * Nodes are left as they are; the next recompute after an addCard refreshes them.
    */
   public void reset() {
      int[] counts = this.groupCounts;
      PrimitiveArrays.fillInts(counts, 0, 0, counts.length);
      counts = this.rankCounts;
      PrimitiveArrays.fillInts(counts, 0, 0, counts.length);
      counts = this.roundCounts;
      PrimitiveArrays.fillInts(counts, 0, 0, counts.length);
      this.handSet.clear();
      this.dirty = false;
      this.cachedCount = 0;
   }

   public static boolean isValid(int rank) {
      return rank >= 0;
   }

   protected abstract int evaluateFrom(int index, HoleHand hand);

   protected abstract void refreshNode(RoundNode node, int value);

   public final void addAll(IntList cards) {
      this.addAll(cards.getArray(), 0, cards.getSize());
   }

   public final void addAll(int[] cards, int offset, int count) {
      for(int end = offset + count; offset < end; ++offset) {
         this.addCard(cards[offset]);
      }

   }

   public final void addSet(HoleHand hand) {
      this.evaluateWith(hand, 0);
   }

   // Tries each cached candidate in turn and falls back to evaluateLeaf when none yields a valid rank.
   public final int evaluateWith(HoleHand hand, int flags) {
      int count = this.getCachedCount();

      for(int i = 0; i < count; ++i) {
         int rank = this.evaluateAt(i, hand, flags);
         if (isValid(rank)) {
            return rank;
         }
      }

      return this.evaluateLeaf(hand);
   }

   /**
    * Unless flag bit 1 is set, a card whose roundOf slot is already counted is refused with no
    * change. Example: adding card 27 twice with the flag clear returns true, then false.
    */
   public boolean addCard(int card) {
      int round = this.indexer.roundOf(card);
      if (!this.hasAnyFlag(1) && this.roundCounts[round] > 0) {
         return false;
      } else {
         this.handSet.add(card);
         int group = this.indexer.roundOfIndex(card);
         int rank = this.indexer.mapIndex(card);
         int[] counts = this.groupCounts;
         ++counts[group];
         counts = this.rankCounts;
         ++counts[rank];
         counts = this.roundCounts;
         ++counts[round];
         this.dirty = true;
         return true;
      }
   }

   public final int getGroupCount(int group) {
      return this.groupCounts[group];
   }

   public final int getRankCount(int rank) {
      return this.rankCounts[rank];
   }

   public final int evaluateIndex(int index, HoleHand hand) {
      return this.evaluateAt(index, hand, 0);
   }

   /**
    * With flags bit 1 and a valid rank, each hand card not placed in the hole cards is appended to
    * the used cards.
    */
   public final int evaluateAt(int index, HoleHand hand, int flags) {
      hand.reset();
      int rank = this.evaluateFrom(index, hand);
      hand.setRank(rank);
      if (BitUtils.hasAnyBit(flags, 1) && isValid(rank)) {
         HandIndexer.moveMissing(this.getHandSet(), hand.getHoleCards(), hand.getUsedCards());
      }

      return rank;
   }

   protected final int collect(IntList source, IntList target, int rank, int limit) {
      return this.collectMatching(source, target, rank, -1, limit);
   }

   /**
    * Appends matches in source order and returns how many; the limit is checked only after an
    * append, so a limit of 0 still takes the first match.
    */
   protected int collectMatching(IntList source, IntList target, int rank, int group, int limit) {
      int[] cards = source.getArray();
      int size = source.getSize();
      int collected = 0;

      for(int i = 0; i < size; ++i) {
         int card = cards[i];
         if (this.indexer.mapIndex(card) == rank && (group == -1 || this.indexer.roundOfIndex(card) == group)) {
            target.add(card);
            ++collected;
            if (collected >= limit) {
               break;
            }
         }
      }

      return collected;
   }

   public final HandIndexer getIndexer() {
      return this.indexer;
   }

   public final int countGroups() {
      return this.groupCounts.length;
   }

   /**
    * Example: group counts 3, 1, 0, 2 with minimum 2 give 2.
    */
   public final int countAtLeast(int minimum) {
      int count = 0;

      for(int i = 0; i < this.groupCounts.length; ++i) {
         if (this.groupCounts[i] >= minimum) {
            ++count;
         }
      }

      return count;
   }

   public final int getHandSize() {
      return this.handSize;
   }

   protected final IntList getHandSet() {
      return this.handSet;
   }

   public final int getFixedLimit() {
      return this.fixedLimit;
   }

   protected final int[] getRankCounts() {
      return this.rankCounts;
   }

   protected final void ensureUpToDate() {
      if (this.dirty) {
         this.recompute();
         this.dirty = false;
      }

   }

   public final int getCachedCount() {
      this.ensureUpToDate();
      return this.cachedCount;
   }

   public final RoundNode getNode(int index) {
      return this.nodes[index];
   }

   /**
    * The whole hand becomes the hole cards, ranked by defaultCount, which is -1 (unranked) unless
    * overridden.
    */
   public int evaluateLeaf(HoleHand hand) {
      int rank = this.defaultCount();
      IntList holeCards = hand.getHoleCards();
      holeCards.clear();
      holeCards.addAll(this.getHandSet());
      hand.setRank(rank);
      return rank;
   }

   protected int defaultCount() {
      return -1;
   }

   /**
    * Only a node whose value equals its index after refreshNode adds its total. Example: nodes 0
    * and 2 accepted with totals 3 and 1 give a cached count of 4.
    */
   protected void recompute() {
      int total = 0;

      for(int i = 0; i < this.nodeCount; ++i) {
         RoundNode node = this.getNode(i);
         int value = 0 + i;
         this.refreshNode(node, value);
         if (node.getValue() == value) {
            total += node.getTotal();
         }
      }

      this.setCachedCount(total);
   }

   protected void setCachedCount(int count) {
      this.cachedCount = count;
   }

   // Walks the nodes from the last one and returns the node covering position, storing the offset inside it.
   protected final RoundNode findNode(int position, int[] offsetOut) {
      this.ensureUpToDate();
      int nodeIndex = this.nodeCount - 1;

      int covered;
      int reach;
      // Example: totals 2, 0, 3 for nodes 0, 1, 2 and position 4: node 2 reaches 3, node 1 still
      // 3, node 0 reaches 5, so node 0 is returned with offset 1. Unlike recompute, every node's
      // total counts here whatever its value.
      for(covered = 0; nodeIndex >= 0; covered = reach) {
         RoundNode node = this.getNode(nodeIndex);
         reach = node.getTotal() + covered;
         if (reach > position) {
            if (offsetOut != null) {
               offsetOut[0] = position - covered;
            }

            return node;
         }

         --nodeIndex;
      }

      return null;
   }
}
