/*
 * Turns an evaluated hand rank into a score and into localized text for one indexer. Names and
 * values are built lazily by activate through the buildNames and buildValues hooks, and nameOf
 * triggers that load on first use. Scores come from rankScore using the configured offset and
 * multiplier.
 */
package com.game.engine.level.hand;

import com.b.e.tag.StringTable;
import com.b.e.tag.TagUtils;
import com.b.e.text.sequence.Sequence;
import com.b.e.text.sequence.TextSequence;
import com.core.util.ActivatableRef;

public abstract class HandValueTable implements ActivatableRef {
   private final HandIndexer indexer;
   private int multiplier;
   private int offset;
   private int stride;
   private int minRank;
   private int maxRank;
   private String[] names;
   private int[] values;

   public HandValueTable(HandIndexer indexer, int minRank, int maxRank, int multiplier, int offset, int stride) {
      this.indexer = indexer;
      this.setRange(minRank, maxRank);
      this.multiplier = multiplier;
      this.setOffsetStride(offset, stride);
   }

   /**
    * Values below base score Integer.MIN_VALUE; otherwise the distance from base, plus one unless
    * exclusive, times scale. Example: base 2, scale 10, value 5 gives 40, or 30 when exclusive.
    */
   protected static int rankScore(int value, int base, int scale, boolean exclusive) {
      if (value < base) {
         return Integer.MIN_VALUE;
      } else {
         int diff = value - base;
         return (exclusive ? diff : diff + 1) * scale;
      }
   }

   /**
    * The flags are ignored; only the hand's stored rank is scored.
    */
   public int evaluate(HoleHand hand, int flags) {
      return this.valueOf(hand.getRank(), -1);
   }

   protected abstract int[] buildValues();

   public int rankOf(int index) {
      return -1;
   }

   /**
    * Ranks at or above zero look up a code built from the index, and an error text for a rank
    * named COMPLETE falls back to the base code's string. Negative ranks look up a second code at
    * -1 - index, so -1 maps to 0 and -2 to 1.
    */
   public Sequence describeIndex(StringTable table, int index, int variant) {
      String text;
      if (HandEvaluator.isValid(index)) {
         text = table.lookup(TagUtils.codeAt(1213345840, index), variant);
         if (text.equals("#ERR#") && "COMPLETE".equals(this.nameOf(index))) {
            text = TagUtils.lookupString(table, 1213345840, variant);
         }
      } else {
         text = table.lookup(TagUtils.codeAt(1212756016, -1 - index), variant);
      }

      return new TextSequence(text);
   }

   public Sequence describeHand(StringTable table, HoleHand hand, int variant) {
      return this.describeIndex(table, hand.getRank(), variant);
   }

   public abstract HandEvaluator createEvaluator(boolean flag);

   public void setRange(int minRank, int maxRank) {
      this.minRank = minRank;
      this.maxRank = maxRank;
   }

   /**
    * Only names is checked, so if buildNames returns null each ensureLoaded call rebuilds both
    * arrays.
    */
   public final boolean isLoaded() {
      return this.names != null;
   }

   protected abstract String[] buildNames();

   protected final int indexFor(int value) {
      return rankScore(value, this.getOffset(), this.getMultiplier(), false);
   }

   public final void ensureLoaded() {
      if (!this.isLoaded()) {
         this.activate();
      }

   }

   public final void setOffsetStride(int offset, int stride) {
      this.offset = offset;
      this.stride = stride;
   }

   public final int getMinRank() {
      return this.minRank;
   }

   public int valueOf(int value, int extra) {
      return this.indexFor(value);
   }

   public String nameOf(int index) {
      this.ensureLoaded();
      // Out-of-range indexes, negative ones included, give INVALID.
      return index >= 0 && index < this.names.length ? this.names[index] : "INVALID";
   }

   public final int getMaxRank() {
      return this.maxRank;
   }

   public final int getMultiplier() {
      return this.multiplier;
   }

   public final int getOffset() {
      return this.offset;
   }

   public final int getStride() {
      return this.stride;
   }

   public HoleHand newHand() {
      return new HoleHand(this.indexer);
   }

   @Override
   public void activate() {
      this.names = this.buildNames();
      this.values = this.buildValues();
   }
}
