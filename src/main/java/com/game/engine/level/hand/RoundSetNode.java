/*
 * Extends the node with a rank list kept parallel to the count list, since addValue records a rank
 * and how many cards it has. The node's cards hold those ranks' cards in the same order, which
 * lets countWithValue count combinations of a given size and collectCards pick one of them by
 * position.
 */
package com.game.engine.level.hand;

import com.util.array.IntList;
import com.app.core.util.BitMath;
import com.b.e.numeric.MathUtils;

public abstract class RoundSetNode extends RoundNode {
   private final IntList cards2;

   public RoundSetNode(HandIndexer indexer) {
      super(indexer);
      this.cards2 = new IntList(4, 8);
   }

   public final void addValue(int rank, int count) {
      this.addCardToSet(rank);
      this.addCard(count);
   }

   // Adds to target the cards of the combination at position among all groups of size choose.
   protected final void collectCards(IntList target, int position, int choose) {
      int[] cards = this.getCards().getArray();
      int unused = target.getSize();
      int filterSize = this.getFilterSize();
      int covered = 0;
      int bit = 0;
      int start = 0;

      // start advances past every block, including those too small to choose from, so card offsets
      // stay aligned with the counts. Example: counts 3 and 2, choose 2, position 3: block 0
      // covers positions 0 to 2, so block 1 at cards 3 and 4 is used with offset 0.
      for(int i = 0; i < filterSize; ++i) {
         int count = this.countInFilter(i);
         if (count >= choose) {
            int reach = MathUtils.binomial(count, choose) + covered;
            if (reach > position) {
               int mask = BitMath.nextCombination(choose, position - covered);

               while(bit < count) {
                  if ((1 << bit & mask) != 0) {
                     target.add(cards[start + bit]);
                  }

                  ++bit;
               }
               break;
            }

            covered = reach;
         }

         start += count;
      }

   }

   @Override
   public void reset() {
      super.reset();
      this.cards2.clear();
   }

   protected final void addCardToSet(int card) {
      this.cards2.add(card);
   }

   public final int countOf(int index) {
      return this.cards2.get(index);
   }

   public final boolean hasCard(int card) {
      return this.cards2.contains(card);
   }

   protected final int countWithValue(int size) {
      int filterSize = this.getFilterSize();
      int total = 0;

      // Example: counts 3, 2, 1 with size 2 give 3 plus 1, so 4.
      for(int i = 0; i < filterSize; ++i) {
         int count = this.countInFilter(i);
         if (count == size) {
            ++total;
         } else if (count > size) {
            total += MathUtils.binomial(count, size);
         }
      }

      return total;
   }

   public final int cardCount() {
      return this.cards2.getSize();
   }
}
