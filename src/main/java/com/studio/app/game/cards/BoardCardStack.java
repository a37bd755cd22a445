/*
 * Scores a card round on a wheel-style board. setupSlots asks ShapeSelector to deal card values,
 * fills the primary and secondary column containers with counter widgets, and then calls
 * prepareRound. prepareRound evaluates the board at child 8 into a baseline hand and value.
 * resolveRound later evaluates the board at child 9 and compares it with that baseline to decide
 * whether the round scores. Round and end hooks tint the color layer at child 2, and the lose
 * color also reactivates every card. The four temporary hands are reused on each evaluation, so
 * the selected and target slots point at those shared objects.
 */
package com.studio.app.game.cards;

import com.util.array.IntList;
import com.util.array.ObjectList;
import com.game.level.LevelBounds;
import com.game.engine.level.hand.HandEvaluator;
import com.game.engine.level.hand.HandValueTable;
import com.game.engine.level.hand.HoleHand;
import com.b.e.l.placement.PlacementBase;
import com.b.e.l.placement.ShapeSelector;
import com.b.e.props.PropertyBag;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;
import com.b.e.view.ColorLayer;
import com.app.game.wheel.WheelGame;
import com.app.game.wheel.WheelMatch;

public abstract class BoardCardStack extends WheelMatch {
   private HoleHand selectedSlot;
   private HoleHand targetSlot;
   private int minValue;
   private int targetValue;
   private int limit;
   private final HandEvaluator bufferA = this.createBuffer(false);
   private final HandEvaluator bufferB = this.createBuffer(false);
   private final HandEvaluator scratchBuffer = this.createBuffer(true);
   private final HoleHand tempSlotA;
   private final HoleHand tempSlotB;
   private final HoleHand tempSlotC;
   private final HoleHand tempSlotD;
   private final int countLimit;
   private final boolean reversed;

   public BoardCardStack(GameScreen screen, int id, StackConfig config, LevelBounds bounds, String name, PropertyBag properties, int countLimit, boolean reversed) {
      super(screen, id, config, bounds, name, new AchievementTracker(properties));
      this.countLimit = countLimit;
      this.reversed = reversed;
      HandValueTable table = GameResources.getFontSet();
      this.tempSlotA = table.newHand();
      this.tempSlotB = table.newHand();
      this.tempSlotC = table.newHand();
      this.tempSlotD = table.newHand();
   }

   /**
    * Sums every card counter in every column into the scratch evaluator, skipping counters that
    * hold -1, then writes the evaluated hand into the hand passed in. It returns the table's value
    * for that hand, and resolveRound treats Integer.MIN_VALUE as no score. The scratch evaluator
    * is reset first, so results from earlier calls do not leak in.
    */
   private int computeValue(SceneNode container, HoleHand hand) {
      int columnCount = container.getChildCount();
      HandEvaluator evaluator = this.scratchBuffer;
      evaluator.reset();

      for (int column = 0; column < columnCount; column++) {
         CardColumn cardColumn = (CardColumn) container.getChildAt(column);
         int cardCount = cardColumn.getCardCount();

         for (int card = 0; card < cardCount; card++) {
            int count = ((CardCounterWidget) cardColumn.getCardAt(card)).getCount();
            if (count != -1) {
               evaluator.addCard(count);
            }
         }
      }

      HandValueTable table = GameResources.getFontSet();
      evaluator.evaluateWith(hand, 1);
      return table.evaluate(hand, evaluator.getHandSize());
   }

   /**
    * Makes sure the container has slotCount columns, creating any that are missing, and then deals
    * one new widget per card value. Card i goes into the column given by columns[i], or into
    * column i when columns is null. In that case the number of cards must not exceed the number of
    * columns.
    */
   private void fillSlots(SceneNode container, int type, int slotCount, IntList cards, IntList columns, boolean emptyHighlight) {
      Scene root = this.getRoot();

      for (int slot = 0; slot < slotCount; slot++) {
         if (slot < container.getChildCount()) {
            CardColumn existing = (CardColumn) container.getChildAt(slot);
         } else {
            CardColumn created = (CardColumn) root.createTyped(2010, type);
            // The highlight flag is set before onCardsChanged runs, so the empty column's target
            // flag follows it straight away.
            created.setEmptyHighlight(emptyHighlight);
            created.onCardsChanged();
            container.setChild(slot, created);
         }
      }

      int cardTotal = cards == null ? 0 : cards.size();

      for (int card = 0; card < cardTotal; card++) {
         CardCounterWidget widget = this.newCardSlot();
         int value = cards.get(card);
         CardColumn column = (CardColumn) container.getChildAt(columns == null ? card : columns.get(card));
         widget.setValue(value);
         column.addCard(widget);
      }
   }

   /**
    * Creates one card widget per resource count and attaches them to the game. All widgets are
    * created before any is attached.
    */
   private void initChildren() {
      WheelGame game = (WheelGame) this.getRoot();
      int total = GameResources.getResources().getTotalCount();
      ObjectList slots = new ObjectList(total, 0);

      for (int slot = 0; slot < total; slot++) {
         slots.add(this.newCardSlot());
      }

      for (int slot = 0; slot < total; slot++) {
         game.attachNode((SceneNode) slots.get(slot));
      }
   }

   private void resetCards(SceneNode container) {
      int capacity = container.getChildCapacity();

      for (int slot = 0; slot < capacity; slot++) {
         CardColumn column = (CardColumn) container.getChildAt(slot);
         if (column != null) {
            column.setAllActive();
         }
      }
   }

   /**
    * Every result is written to the background layer. Only the lose color also reactivates the
    * cards in the part container and in boards 8 and 9.
    */
   private void applyResult(int color) {
      ((ColorLayer) this.getChildAt(2)).setColor(0, color);
      int loseColor = this.getRoot().getCache().getIntValue("colorLose");
      if (color == loseColor) {
         this.resetCards(this.getPartContainer());
         this.resetCards(this.getChildAt(8));
         this.resetCards(this.getChildAt(9));
      }
   }

   @Override
   protected void prepareRound() {
      SceneNode board = this.getChildAt(8);
      GameResources.getFontSet();
      HoleHand hand = this.tempSlotD;
      int value = this.computeValue(board, hand);
      hand.getRank();
      this.setSelectedSlot(hand, value);
   }

   @Override
   protected void resetRound() {
      this.selectedSlot = null;
      this.targetSlot = null;
      this.minValue = 0;
      this.targetValue = 0;
      this.limit = 0;
      super.resetRound();
      ((ColorLayer) this.getChildAt(2)).setColor(0, this.getRoot().getCache().getIntValue("colorBG"));
   }

   protected CardCounterWidget newCardSlot() {
      CardCounterWidget widget = (CardCounterWidget) this.getRoot().getLayerNode(2011, 0);
      widget.activate();
      return widget;
   }

   public final HoleHand getSelectedSlot() {
      return this.selectedSlot;
   }

   public final HoleHand getTargetSlot() {
      return this.targetSlot;
   }

   /**
    * Ignores rank and value. For example, 100 round points with a weight of 1.5 give 150 when
    * weighted and 100 otherwise.
    */
   protected int computeWidth(int rank, int value, boolean weighted) {
      int points = this.getRoundPoints();
      return weighted ? (int) (points * this.getWeight()) : points;
   }

   protected int computeSpread(StackConfig config, IntList cards, IntList columns) {
      // bit 1: reversed, bit 2: flag 512 of group 3
      int flags;
      if (this.reversed) {
         flags = 1;
      } else {
         flags = 0;
      }

      // For example, a reversed stack with flag 512 set passes 3, and a stack with neither passes
      // 0.
      int options = this.hasAnyBit(3, 512) ? flags | 2 : flags;
      return ShapeSelector.selectFromStore(GameResources.getResources(), GameResources.getFontSet(), this.bufferA, this.bufferB, this.tempSlotA, this.tempSlotB, config, this.findLayer(), this.countLimit, options, cards, columns);
   }

   protected void setSelectedSlot(HoleHand hand, int value) {
      this.selectedSlot = hand;
      this.minValue = value;
   }

   @Override
   protected void setupSlots(PlacementBase placement, int index, SceneNode primary, SceneNode secondary, SceneNode extra) {
      int primaryCount = placement.primaryValueAt(index);
      int secondaryCount = placement.secondaryValueAt(index);
      IntList cards = new IntList(GameResources.getResources().getTotalCount(), 0);
      IntList columns = new IntList(cards.capacity(), 0);
      IntList secondaryCards = new IntList(secondaryCount, 0);
      IntList extraCards = new IntList(secondaryCount, 0);
      boolean skipCards = this.hasAnyBit(3, 16);
      this.limit = this.computeSpread((StackConfig) placement, cards, secondaryCards);
      this.refreshSlots();
      if (skipCards) {
         secondaryCards = null;
         this.fillSlots(primary, 0, primaryCount, null, null, true);
      } else {
         this.fillSlots(primary, 0, primaryCount, cards, columns.size() == 0 ? null : columns, true);
      }

      this.fillSlots(secondary, 1, secondaryCount, secondaryCards, null, false);
      this.fillSlots(extra, 1, secondaryCount, extraCards.size() == 0 ? null : extraCards, null, false);
      if (this.hasAnyBit(3, 64) && !skipCards) {
         this.setSlotActive(true);
      }

      this.prepareRound();
   }

   @Override
   protected void setRoundActive(boolean won) {
      super.setRoundActive(won);
      int color = this.getRoot().getCache().getIntValue(won ? "colorWin" : "colorLose");
      this.applyResult(color);
   }

   protected void setTargetSlot(HoleHand hand, int value) {
      this.targetSlot = hand;
      this.targetValue = value;
      int rank = hand.getRank();
      if (HandEvaluator.isValid(rank)) {
         ((AchievementTracker) this.getScores()).countAchievement(rank);
      }
   }

   @Override
   protected int resolveRound(boolean force) {
      int result = 0;
      SceneNode board = this.getChildAt(9);
      GameResources.getFontSet();
      HoleHand hand = this.tempSlotC;
      int value = this.computeValue(board, hand);
      int rank = hand.getRank();
      if (HandEvaluator.isValid(rank)) {
         if (value != Integer.MIN_VALUE && value > this.minValue) {
            result = 2;
         }
      } else if (rank != -1) {
         result = 1;
      }

      if (result == 0 && force) {
         result = 1;
      }

      // When the result is 0 the target slot is left unchanged.
      if (result == 0) {
         return result;
      } else {
         boolean reachedLimit = true;
         // The limit is the value returned by computeSpread, and reaching it switches on the
         // weighted width.
         if (value < this.limit) {
            reachedLimit = false;
         }

         if (result == 2) {
            int width = this.computeWidth(rank, value, reachedLimit);
            this.setSelection(width, reachedLimit);
            this.addCounter(0, width);
         }

         this.setTargetSlot(hand, value);
         return result;
      }
   }

   @Override
   protected void buildScene() {
      super.buildScene();
      this.initChildren();
   }

   /**
    * Runs during field initialization, before the constructor body, so it may depend only on the
    * static resources.
    */
   protected final HandEvaluator createBuffer(boolean scratch) {
      HandValueTable table = GameResources.getFontSet();
      return table.createEvaluator(scratch);
   }

   @Override
   protected void endRound() {
      super.endRound();
      int loseColor = this.getRoot().getCache().getIntValue("colorLose");
      this.applyResult(loseColor);
   }
}
