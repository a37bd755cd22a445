/*
 * Keeps a stack of ActionWidget cards in child slot 1 of a wheel actor, with the top card at the
 * end of that node's child list. addCard checks canAccept, which by default needs a free slot,
 * then calls onCardsChanged. moveTopCard walks the match's child 9 holders in order and hands the
 * top card to the first that accepts it, then asks the match to update its pending count. isNear
 * is true only when the holder has cards and its anchor angle lies within the threshold of the
 * given angle.
 */
package com.app.game.wheel;

import com.b.e.numeric.MathUtils;
import com.b.e.scene.SceneNode;

public abstract class CardHolder extends WheelActor {
  private float anchorX, threshold;
  public CardHolder(WheelGame game, int xForm, int yForm, SceneNode child, int slotWidth, boolean col) {
    super(game, xForm, yForm, child);
    setFlagBits(2, 128);
    SceneNode card = game.createNodeFor(slotWidth, col);
    card.setFlagBits(2, 128);
    // Slot 1 must hold the card node, since getCards and every card method read child 1.
    setChild(1, card);
  }
  public final boolean hasCards() { return getCardCount() > 0; }

  public final int getCardCount() { return getCards().getChildCount(); }
  public final int addCard(ActionWidget actionWidget) {
    if(canAccept(actionWidget)) {
      SceneNode cards = getCards();
      int addedIndex = cards.addChildAt(actionWidget);
      onCardsChanged();
      return addedIndex;
    }
    return -1;
  }
  // index 0 is the top card
  public final ActionWidget getCardAt(int i) {
    SceneNode cards = getCards();
    final int num = cards.getChildCount();
    final int last = num-1;
    // An empty stack returns null, so peekTopCard is null when there are no cards.
    if(num == 0) {
      return null;
    }
    // Index i counts back from the end of the child list: with three cards, i=0 reads child 2 and
    // i=2 reads child 0.
    return (ActionWidget)cards.getChildAt(last - i);
  }
  public void setAnchor(float theta, float thresholdInRadians) {
    anchorX = theta;
    threshold = thresholdInRadians;
  }
  public abstract void setSelectable(boolean b);
  public boolean isNear(float theta) {
    return hasCards() && Math.abs(MathUtils.angleDifference(anchorX, theta)) < threshold; }

    protected int getSlotCount() { return 2; }
  protected void onCardsChanged() { ; }

  protected boolean canAccept(ActionWidget actionWidget) { return getFreeSlots() > 0; }
  public void reset() {
    setFlag(true);
    clearCards();
  }
  public final SceneNode getCards() { return getChildAt(1); }
  protected void onCardMoved() { }
  // moves the top card to the first destination that accepts it
  protected boolean moveTopCard() {
    if(getCardCount() > 0) {
      final WheelMatch match = getOwner();
      final int cardDestId = 9;
      SceneNode destinations = match.getChildAt(cardDestId);
      final int numDest = destinations.getChildCount();
      for(int i=0; i<numDest; ++i) {
        final CardHolder card = (CardHolder)destinations.getChildAt(i);
        // The top card is read again on each pass, but the loop returns on the first accept, so
        // only one card ever moves.
        final ActionWidget top = peekTopCard();
        if(card.canAccept(top)) {
          // Removal runs first and fires this holder's onCardsChanged; addCard on the destination
          // then fires its own.
          takeTopCard();
          card.addCard(top);
          onCardMoved();
          match.updatePendingCount();
          return true;
        }
      }
    }
    return false;
  }
  protected final ActionWidget takeTopCard() {
    SceneNode cards = getCards();
    ActionWidget result = (ActionWidget)cards.takeChild(peekTopCard());
    onCardsChanged();
    return result;
  }
  protected void clearCards() {
    getCards().detachChildren();
    onCardsChanged();
  }

  public final ActionWidget peekTopCard() { return getCardAt(0); }
  public final int getFreeSlots() {
    SceneNode cards = getCards();
    // Capacity comes from the node, so a node with capacity 2 holding 1 card leaves 1 free slot.
    return cards.getChildCapacity() - cards.getChildCount();
  }
}
