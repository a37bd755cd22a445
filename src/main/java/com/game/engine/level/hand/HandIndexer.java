/*
 * Lays card indexes out as fixedCount groups of groupSize positions, followed by freeCount groups
 * of deckSize minus groupSize positions each, and converts between flat indexes and group and
 * position pairs. A nonzero rotationPeriod folds indexes onto rounds through roundOf and makes
 * rotate hand out cycling copies of an index; with period zero both leave indexes unchanged.
 * Round, group and extra names come from subclass hooks during construction. Static helpers
 * shuffle lists, fill numbered names, draw random cards and move missing cards.
 */
package com.game.engine.level.hand;

import com.util.array.IntList;
import com.b.e.numeric.MathUtils;
import com.b.e.tag.Localized;

public abstract class HandIndexer implements Localized {
   /**
    * Shared by every instance and overwritten by each isCanonicalSet call made with a nonzero
    * period.
    */
   private static final IntList scratchSet = new IntList(52, 52);
   private final String name;
   private final int deckSize;
   private final int groupSize;
   private final int remainingCount;
   private final int width;
   private final int fixedCount;
   private final int freeCount;
   private final int numRounds;
   private final int fixedIndexCount;
   private final int freeIndexCount;
   private final int totalIndexCount;
   private final String[] roundNames;
   private final String[] groupNames;
   private final String[] extraNames;
   private int rotationStep = 0;
   private int rotationPeriod = 0;

   /**
    * Example: 13, 13, 4, 4 gives 52 fixed indexes and no free ones. The build hooks run inside
    * this constructor, so overrides see only the fields set above them.
    */
   protected HandIndexer(String name, int deckSize, int groupSize, int width, int fixedCount, int numRounds) {
      this.name = name;
      this.deckSize = deckSize;
      this.groupSize = groupSize;
      this.remainingCount = deckSize - groupSize;
      this.width = width;
      this.fixedCount = fixedCount;
      this.freeCount = width - fixedCount;
      this.numRounds = numRounds;
      this.fixedIndexCount = groupSize * fixedCount;
      this.freeIndexCount = this.remainingCount * this.freeCount;
      this.totalIndexCount = this.fixedIndexCount + this.freeIndexCount;
      this.roundNames = this.buildRoundNames();
      this.groupNames = this.buildGroupNames();
      this.extraNames = this.buildExtraNames();
   }

   protected abstract String[] buildRoundNames();

   protected abstract String[] buildGroupNames();

   protected String[] buildExtraNames() {
      return null;
   }

   @Override
   public final String getLocale() {
      return this.name;
   }

   public abstract int compareRound(int first, int second);

   public int valueOf(int index) {
      return -1;
   }

   public final int groupOf(int index) {
      if (index < this.totalIndexCount) {
         // Example with four fixed groups of 13 and two-position free groups: index 27 is group 2,
         // and index 53 is group 4 plus offset 1 divided by 2, so 4. Indexes at or above the total
         // give group 0.
         return index < this.fixedIndexCount ? index / this.groupSize : this.fixedCount + 0 + (index - this.fixedIndexCount) / this.remainingCount;
      } else {
         this.onBadIndex(index);
         return 0;
      }
   }

   public final int positionOf(int index) {
      if (index < this.totalIndexCount) {
         // Free positions are numbered after the groupSize fixed ones, so in the same example
         // index 27 is position 1 and index 53 is position 14.
         return index < this.fixedIndexCount ? index % this.groupSize : this.groupSize + 0 + (index - this.fixedIndexCount) % this.remainingCount;
      } else {
         this.onBadIndex(index);
         return 0;
      }
   }

   private void onBadIndex(int index) {
   }

   public final int roundOfIndex(int index) {
      return this.groupOf(this.roundOf(index));
   }

   public final int valueOfIndex(int index) {
      return this.valueOf(this.roundOf(index));
   }

   public final int mapIndex(int index) {
      return this.positionOf(this.roundOf(index));
   }

   public final int getGroupSize() {
      return this.groupSize;
   }

   public final int getFixedIndexCount() {
      return this.fixedIndexCount;
   }

   public final int getFixedCount() {
      return this.fixedCount;
   }

   /**
    * Slots fixedCount to width minus 1 are labeled SPECIAL over anything copied; with width equal
    * to fixedCount nothing is overwritten.
    */
   protected String[] extendNames(String[] baseNames) {
      String[] result = new String[this.width];
      if (baseNames != null) {
         System.arraycopy(baseNames, 0, result, 0, baseNames.length);
      }

      for(int i = 0; i < this.freeCount; ++i) {
         result[this.fixedCount + i] = "SPECIAL";
      }

      return result;
   }

   public final int getWidth() {
      return this.width;
   }

   public final int getDeckSize() {
      return this.deckSize;
   }

   public final int getTotalCount() {
      return this.totalIndexCount;
   }

   public final boolean hasName(String candidate) {
      return candidate == null ? this.name == null : candidate.equals(this.name);
   }

   /**
    * With period zero an index is its own round; otherwise indexes one period apart share a round.
    */
   public final int roundOf(int index) {
      int period = this.rotationPeriod;
      return period == 0 ? index : index % period;
   }

   public final int rotatedIndex(int group, int position) {
      int index = this.indexOf(group, position);
      return this.rotate(index);
   }

   // Offsets a valid index by a cycling multiple of the rotation period; invalid indexes give -1.
   public final int rotate(int index) {
      if (index >= 0 && index < this.totalIndexCount) {
         int period = this.rotationPeriod;
         if (period != 0) {
            int step = this.rotationStep;
            index += step * period;
            // Each call advances the shared step, so the same index yields a different copy next
            // time. Example: period 4 and index 5 give 5, 9, 13, 17, then 5 again.
            this.rotationStep = step + 1;
            if (this.rotationStep == period) {
               this.rotationStep = 0;
            }
         }

         return index;
      } else {
         return -1;
      }
   }

   /**
    * Runs the IntList duplicate check over the cards themselves when the period is zero, or over
    * their rounds otherwise, so rotated copies of one index share a round.
    */
   public final boolean isCanonicalSet(IntList cards) {
      if (this.rotationPeriod == 0) {
         return cards.hasDuplicates();
      } else {
         IntList rounds = scratchSet;
         int size = cards.getSize();
         rounds.clear();

         for(int i = 0; i < size; ++i) {
            rounds.add(this.roundOf(cards.get(i)));
         }

         return rounds.hasDuplicates();
      }
   }

   public final int indexOf(int group, int position) {
      // Example: group 2, position 1 gives 27; with four fixed groups of 13 and two-position free
      // groups, group 4, position 1 gives 53.
      return group < this.fixedCount ? group * this.groupSize + position : this.fixedIndexCount + (group - this.fixedCount) * this.remainingCount + position;
   }

   public void mapToIndexes(IntList source, IntList target) {
      int size = source.getSize();
      int[] values = source.getArray();

      for(int i = 0; i < size; ++i) {
         int card = values[i];
         card = this.mapIndex(card);
         target.add(card);
      }

   }

   /**
    * Without a pool each draw is bounded by the fixed index count and passed through rotate; with
    * a pool a random entry is taken. The loop ends only once count cards absent from target have
    * been added, so the pool must hold that many.
    */
   public void addRandom(IntList pool, IntList target, int count) {
      int added = 0;

      while(added < count) {
         boolean done = false;

         do {
            int card;
            if (pool == null) {
               card = MathUtils.randomInt(this.fixedIndexCount);
               card = this.rotate(card);
            } else {
               int pick = MathUtils.randomInt(pool.getSize());
               card = pool.get(pick);
            }

            if (!target.contains(card)) {
               target.add(card);
               added = added + 1;
               done = true;
            }
         } while(!done);
      }

   }

   public static String prefixName(String prefix, String base) {
      return prefix != null ? prefix + "_" + base : base;
   }

   public static void shuffleSet(IntList cards) {
      shuffle(cards.getArray(), 0, cards.getSize());
   }

   /**
    * Stops after size(all) minus size(used) cards have moved. Example: all 4, 9, 17, 30 and used
    * 9, 30 put 4 and 17 in target.
    */
   public static void moveMissing(IntList all, IntList used, IntList target) {
      int size = all.getSize();
      int remaining = size - used.getSize();

      for(int i = 0; i < size && remaining > 0; ++i) {
         int card = all.get(i);
         if (!used.contains(card)) {
            target.add(card);
            --remaining;
         }
      }

   }

   /**
    * Each slot from offset is swapped with itself or a later slot picked by a random draw bounded
    * by the slots left.
    */
   public static void shuffle(int[] values, int offset, int length) {
      for(int i = 0; i < length; ++i) {
         int swapWith = i + MathUtils.randomInt(length - i);
         if (swapWith != i) {
            int first = i + offset;
            int second = swapWith + offset;
            int temp = values[first];
            values[first] = values[second];
            values[second] = temp;
         }
      }

   }

   public static String[] names(String[] target, int count) {
      return fillNames(target, 0, count, (String)null);
   }

   /**
    * Labels run from 1 to count, or prefix_1 onward, starting at target[offset]; a null target
    * gets a new array of count slots. Example: prefix R, count 2 gives R_1 and R_2.
    */
   public static String[] fillNames(String[] target, int offset, int count, String prefix) {
      if (target == null) {
         target = new String[count];
      }

      for(int i = 0; i < count; ++i) {
         String label = Integer.toString(i + 1);
         if (prefix != null) {
            label = prefixName(prefix, label);
         }

         target[i + offset] = label;
      }

      return target;
   }
}
