/*
 * Sets up suit groups that each hold every rank as a position, with no free groups, and ranks
 * position 0 above all others. highIndex is the top position and lowIndex the first of the
 * highCount positions ending there.
 */
package com.game.engine.level.hand;

public abstract class RankIndexer extends HandIndexer {
   private final int lowIndex;
   private final int highIndex;

   protected RankIndexer(String name, int rankCount, int highCount, int suitCount, int numRounds) {
      super(name, rankCount, rankCount, suitCount, suitCount, numRounds);
      this.highIndex = this.getGroupSize() + 0 - 1;
      this.lowIndex = this.highIndex - highCount + 1;
   }

   // Numbers the ranks from 1 except the top faceCount ones, then names the ace and the king.
   protected String[] buildRankNames(int faceCount) {
      int rankCount = this.getGroupSize();
      String[] rankNames = new String[rankCount];
      // For 13 ranks and faceCount 3, slots 10 and 11 stay null for a subclass to name.
      names(rankNames, rankCount - faceCount);
      rankNames[0] = "ACE";
      rankNames[rankCount - 1] = "KING";
      return rankNames;
   }

   @Override
   public final int compareRound(int first, int second) {
      // Returns 2 when first ranks higher and 1 when lower. Example: (0, 12) gives 2, (5, 0) gives
      // 1, (9, 4) gives 2.
      if (first == second) {
         return 0;
      } else if (first == 0) {
         return 2;
      } else if (second != 0 && first >= second) {
         return 2;
      } else {
         return 1;
      }
   }

   public int previousIndex(int index, boolean aceHigh) {
      // With aceHigh, position 0 steps down to highIndex and position 1 has no predecessor;
      // otherwise 0 has none.
      if (aceHigh) {
         if (index == 0) {
            return this.highIndex;
         }

         if (index > 1) {
            return index - 1;
         }
      } else if (index > 0) {
         return index - 1;
      }

      return -1;
   }

   public final int getMinRank() {
      return this.lowIndex;
   }

   public final int getHighIndex() {
      return this.highIndex;
   }
}
