/*
 * Configures 13 ranks with the top 3 as high positions and four suit groups with no free groups,
 * and supplies suit, rank and color names.
 */
package com.game.engine.level.hand;

public class StandardDeckIndexer extends RankIndexer {
   private static final String[] SUIT_NAMES = new String[]{"SPADES", "HEARTS", "CLUBS", "DIAMONDS"};
   private static final String[] COLOR_NAMES = new String[]{"BLACK", "RED"};

   public StandardDeckIndexer() {
      super("S52", 13, 3, 4, 2);
   }

   @Override
   protected String[] buildRoundNames() {
      return this.extendNames(SUIT_NAMES);
   }

   @Override
   protected String[] buildGroupNames() {
      String[] rankNames = this.buildRankNames(3);
      int firstFace = this.getGroupSize() - 3;
      // firstFace is 10, so JACK and QUEEN fill the slots buildRankNames left empty.
      rankNames[firstFace + 0] = "JACK";
      rankNames[firstFace + 1] = "QUEEN";
      return rankNames;
   }

   @Override
   protected String[] buildExtraNames() {
      return COLOR_NAMES;
   }

   @Override
   public final int valueOf(int index) {
      // Suit groups 0 and 2 give 0 and groups 1 and 3 give 1, matching COLOR_NAMES; index 27 is
      // suit 2, so 0.
      int suit = this.groupOf(index);
      return suit == 0 || suit == 2 ? 0 : 1;
   }
}
