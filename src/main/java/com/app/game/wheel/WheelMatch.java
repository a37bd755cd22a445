/*
 * Runs one wheel match: it builds the wheel scene, fans the wheel parts around a circle, places
 * two rows of card holders beside the wheel and drives the round states. State 2 moves to 101,
 * whose layout call resets the round from the rule's values for the current round index. State 100
 * counts the round time down while a spin, seen in setSequence, may resolve it through
 * setRoundActive into 102; advanceRound then counts the round and returns to 101 or ends in 103.
 * buildScene fills children 5, 8 and 9, so the getters that read them need it to have run.
 */
package com.app.game.wheel;

import com.app.pool.Poolable;
import com.dalravik.bank.AudioMixer;
import com.app.core.pairs.PairSet;
import com.b.e.l.placement.PlacementBase;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.PerspectiveCamera;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Rect2D;
import com.b.e.q.transform2.Transform;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;
import com.game.level.GameWorld;
import com.game.level.LevelBounds;
import com.game.level.LevelHolder;
import com.zaldarel.draw.TileSprite;
import com.util.array.ObjectList;

public abstract class WheelMatch extends GameWorld {
  private float labelGap;
  private float wheelRadius;
  private float weight;
  private int minRoundsToWin;
  /**
   * Scene bounds; the constructor fits their x range to the viewport aspect, and computeBounds
   * returns them whatever it is given.
   */
  private final BoundingBox bounds;
  private final boolean wide;
  private final float scale;
  /**
   * Fractions of bounds, passed to lerpX and lerpY, that place the wheel.
   */
  private float anchorX;
  private float anchorY;
  /**
   * remainingTime counts down in state 100; totalTime keeps the starting value taken from the
   * rule.
   */
  private int remainingTime;
  private int totalTime;
  /**
   * Set by updatePendingCount; a value of zero lets a spin resolve the round in setSequence.
   */
  private int pendingCount;
  /**
   * Returned by findLayer and used as the round index for the rule's per-round values.
   */
  private int roundsCompleted;
  private boolean roundActive;
  private int selectedIndex;
  private boolean selectedHit;

  public WheelMatch(WheelGame wheelGame, int index, PlacementBase rule,
      LevelBounds display, String name, RoundStats scores) {
    super(wheelGame, index, rule, display, name, scores);
    // Ten child slots: 2 sprite cache, 5 wheel, 8 and 9 the two hands.
    initChildren(10, false);
    labelGap = 32.0f;
    wheelRadius = 339.0f;
    weight = 2.0f;
    minRoundsToWin = 5;
    boolean isWideView = false;
    setFlag(13, false);
    setFlagBits(2, 4);
    setFlagBits(3, 512);
    setSpriteType(7167);
    bounds = new BoundingBox(-1031.24f, -1374.9867f, 1031.24f, 1374.9867f);
    anchorX = 0.5f;
    anchorY = 0.5f;
    Rect2D rect2D = new Rect2D();
    wheelGame.getContext().getViewport().measure(rect2D);
    // Example: aspectX 0.75 gives a width of 2749.97 × 0.75 = 2062.48, the same ±1031.24 as above.
    // Any aspectX above 1 marks the view wide, giving scale 1.5 and anchorY 0.58; otherwise scale
    // is 1.0 and anchorY 0.475.
    float aspectX = rect2D.getAspectX();
    float scaledWidth = bounds.height() * aspectX;
    bounds.minX = -scaledWidth / 2.0f;
    bounds.maxX = scaledWidth / 2.0f;
    isWideView = aspectX > 1.0f ? true : isWideView;
    wide = isWideView;
    if (isWideView) {
      scale = 1.5f;
      anchorY += 0.08f;
    } else {
      scale = 1.0f;
      anchorY -= 0.025f;
    }
  }

  /**
   * Side 1 mirrors the remaining angle around a full turn before the quarter-turn offset is added:
   * remaining 0 gives about 7.854 for side 1 and 1.571 for any other side.
   */
  public static float angleOf(float remaining, int playerSide) {
    return (playerSide == 1 ? 6.2831855f - remaining : remaining) + 1.5707964f;
  }

  protected void refreshSlots() {
    resetAll(getPartContainer());
    resetAll(getChildAt(8));
    resetAll(getChildAt(9));
  }

  protected abstract void prepareRound();

  protected final int sumSecondaryWeights() {
    SceneNode secondarySlots = getChildAt(9);
    int total = 0;
    for (int i = 0, count = secondarySlots.getChildCount(); i < count; i++) {
      total += ((CardHolder) secondarySlots.getChildAt(i)).getFreeSlots();
    }
    return total;
  }

  protected final int sumPrimaryWeights() {
    SceneNode parts = getPartContainer();
    int total = 0;
    for (int i = 0, count = parts.getChildCount(); i < count; i++) {
      total += ((CardHolder) parts.getChildAt(i)).getCardCount();
    }
    return total;
  }

  /**
   * With group 3 bit 256 set, this counts the cards held in the wheel parts; otherwise it counts
   * the free slots in child 9.
   */
  protected void updatePendingCount() {
    pendingCount =
        hasAnyBit(3, 256) ?
            sumPrimaryWeights()
            : sumSecondaryWeights();
  }

  public final boolean isWide() {
    return wide;
  }

  protected final float getAnchorX() {
    return bounds.lerpX(anchorX);
  }

  protected final float getAnchorY() {
    return bounds.lerpY(anchorY);
  }

  /**
   * Runs on entering state 101 and, in bit-16 mode, right after buildScene. The parts are stacked
   * with arrangeParts(0) before the rows are laid out, and both timers restart from the rule's
   * threshold for this round.
   */
  protected void resetRound() {
    PlacementBase placementBase = getRoundData();
    int findLayer = findLayer();
    SceneNode parts = getPartContainer();
    SceneNode boardSlot = getChildAt(8);
    SceneNode spinSlot = getChildAt(9);
    setupSlots(placementBase, findLayer, parts, boardSlot, spinSlot);
    arrangeParts(0.0f);
    layoutChildren(boardSlot);
    layoutChildren(spinSlot);
    updatePendingCount();
    getSpinner().restart();
    totalTime = (remainingTime = placementBase.thresholdValueAt(findLayer));
    roundActive = false;
  }

  /**
   * Example: no rounds completed gives 10 points, and four give 50.
   */
  public final int getRoundPoints() {
    return 10 * (roundsCompleted + 1);
  }

  public final int getRemainingTime() {
    return remainingTime;
  }

  public final float toWheelX(float worldX) {
    return bounds.normalizeX(worldX);
  }

  public final CardHolder getPart(int index) {
    return (CardHolder) getPartContainer().getChildAt(index);
  }

  @Override
  protected LevelHolder createTracker(AudioMixer audioMixer) {
    return new WheelSounds(audioMixer, this);
  }

  @Override
  protected BoundingBox computeBounds(BoundingBox clip, BoundingBox bounds) {
    return this.bounds;
  }

  @Override
  protected void onLayout(int from, int to) {
    super.onLayout(from, to);
    // Entering state 101 rebuilds the round, which is how the winning path of advanceRound starts
    // the next one.
    if (to == 101) {
      resetRound();
    }
  }

  // reset a collection of wheel-part nodes
  protected void resetAll(SceneNode container) {
    for (int i = 0, count = container.getChildCount(); i < count; i++) {
      ((CardHolder) container.getChildAt(i)).reset();
    }
  }

  protected void setAllFlags(ObjectList list, boolean flag) {
    for (int i = 0, count = list.size(); i < count; i++) {
      ((CardHolder) list.get(i)).setSelectable(flag);
    }
  }

  @Override
  public void setSequence(Poolable poolable) {
    super.setSequence(poolable);
    // Only non-pooled entries with bit 0x01 or 0x10 of index are handled, and only those are
    // acquired at the end.
    if (!poolable.pooled && (poolable.index & 0x11) != 0) {
      switch (getState()) {
        case 100: {
          // A spin resolves the round when nothing is pending or group 3 bit 128 is set.
          // resolveRound returns 0 for no decision, 2 to mark the round active, and any other
          // value to mark it inactive; both outcomes move to state 102.
          boolean spinning = getSpinner().trigger();
          if (spinning) {
            boolean nonePending = pendingCount == 0;
            if (nonePending || hasAnyBit(3, 128)) {
              int result = resolveRound(nonePending);
              if (result != 0) {
                setRoundActive(result == 2);
              }
            }
          }
          break;
        }
        case 103: {
          tryEnterState(5);
          enterFinalState();
        }
        default:
          break;
      }
      poolable.acquire(this);
    }
  }

  protected abstract void setupSlots(PlacementBase placementBase, int round,
      SceneNode parts, SceneNode primarySlots, SceneNode secondarySlots);

  @Override
  protected void applyClip(BoundingBox box) {
    SceneNode primarySlots = getChildAt(8);
    SceneNode secondarySlots = getChildAt(9);
    BoundingBox primaryBox = primarySlots.getPickShape();
    BoundingBox secondaryBox = secondarySlots.getPickShape();

    Transform wheelTransform = getWheelNode().getTransformForUpdate();
    // The wheel sits at the anchor point with the view scale; each row is placed only when it has
    // a pick shape.
    wheelTransform.setTranslation(getAnchorX(), getAnchorY(), 0.0f);
    wheelTransform.setUniformScale(scale);

    if (primaryBox != null) {
      // Wide views put the rows at 15% and 85% of the width, level with the anchor. Narrow views
      // centre both rows, the primary at anchorY + 0.425 (0.9) and the secondary at anchorY + 0.32
      // (0.795) of the height.
      float targetX = wide ? bounds.lerpX(0.15f)
          : bounds.lerpX(anchorX);
      float targetY = wide ? getAnchorY()
          : bounds.lerpY(anchorY + 0.425f);
      Transform transform = primarySlots.getTransformForUpdate();
      // Adding scale × (-minX - width/2) moves the box centre, which sits at minX + width/2 in
      // local units, onto targetX after scaling.
      transform.setTranslation(targetX + scale * (-primaryBox.minX - primaryBox.width() / 2), targetY, 0.0f);
      transform.setUniformScale(scale);
    }
    if (secondaryBox != null) {
      float targetX = wide ? bounds.lerpX(0.85f)
          : bounds.lerpX(anchorX);
      float targetY = wide ? getAnchorY()
          : bounds.lerpY(anchorY + 0.32f);
      Transform transform = secondarySlots.getTransformForUpdate();
      transform.setTranslation(targetX + scale * (-secondaryBox.minX - secondaryBox.width() / 2), targetY, 0.0f);
      transform.setUniformScale(scale);
    }
  }

  /**
   * Plays the result sound and moves to state 102; advanceRound later reads roundActive.
   */
  protected void setRoundActive(boolean flag) {
    roundActive = flag;
    playResultSound(flag);
    setState(102);
  }

  protected void setSelection(int standIndex, boolean hit) {
    selectedIndex = standIndex;
    selectedHit = hit;
  }

  public final float toWheelY(float worldY) {
    return bounds.normalizeY(worldY);
  }

  public final PlacementBase getRoundData() {
    return (PlacementBase) getRule();
  }

  protected void layoutChildren(SceneNode node) {
    final float scale = 0.75f;
    SceneNode first = node.getChildAt(0);
    if (first != null) {
      first.invalidate();
      float width = first.getPickShape().width();
      // offset step = card width * scale * 1.15
      float offset = width * scale * 1.15f;
      // The first child's width spaces every child. Example: a width of 100 places the children
      // 86.25 apart, each scaled to 0.75.
      for (int i = 0; i < node.getChildCount(); i++) {
        Transform transform = ((CardHolder) node.getChildAt(i)).getTransformForUpdate();
        transform.setTranslation(i * offset, 0.0f, 0.0f);
        transform.setScale(scale, scale, 1.0f);
      }
    }
  }

  protected void playResultSound(boolean flag) {
    if (flag) {
      getTimer().tryPlayById(1, 4, false, null);
    } else {
      getTimer().tryPlayById(0, 4, false, null);
    }
  }

  protected abstract int resolveRound(boolean nonePending);

  /**
   * Returns the first part, in child order, whose isNear accepts worldX, or null when none does.
   */
  protected CardHolder findPartAt(float worldX) {
    for (int i = 0, count = getPartCount(); i < count; i++) {
      CardHolder cardHolder = getPart(i);
      if (cardHolder.isNear(worldX))
        return cardHolder;
    }
    return null;
  }

  @Override
  protected void checkWorlds() {
    super.checkWorlds();
    // buildScene must come before resetRound, which reads children 5, 8 and 9.
    buildScene();
    if (hasAnyBit(3, 16)) {
      resetRound();
    }
  }

  /**
   * Fills child 2 with the sprite cache and child 5 with scene node 13, which holds the
   * RadialTimer, the part container built from the round-0 style, and the SpinnerSelector.
   * Children 8 and 9 get nodes looked up by that style. It then installs a new active camera and
   * resets the round count.
   */
  protected void buildScene() {
    Scene sceneGame = getRoot();
    sceneGame.addStyleRules(new PairSet(new int[]{2011, 0}));
    TileSprite spriteCache = (TileSprite) sceneGame.createSubtype(2002, this);
    spriteCache.setBounds(0, 0, bounds.minX, bounds.minY, bounds.maxX, bounds.maxY, 0.0f, 0.0f);
    spriteCache.setBoundingBox(bounds);
    setChild(2, spriteCache);
    int styleId = getRoundData().primaryValueAt(0);
    SceneNode cardTracker = sceneGame.getNodeById(13);
    cardTracker.setFlagBits(2, 128);
    cardTracker.setChild(0, (SceneNode) sceneGame.createTyped(2008));
    SpinnerSelector spinController = (SpinnerSelector) sceneGame.createTyped(2009);
    spinController.restart();
    cardTracker.setChild(2, spinController);
    SceneNode deckSlot = sceneGame.createNodeFor(styleId, true);
    deckSlot.setFlagBits(2, 128);
    cardTracker.setChild(1, deckSlot);
    setChild(5, cardTracker);
    SceneNode rowSlot = sceneGame.getNodeById(styleId);
    SceneNode col1 = sceneGame.getNodeById(styleId);
    rowSlot.setFlagBits(2, 128);
    setChild(8, rowSlot);
    col1.setFlagBits(2, 128);
    setChild(9, col1);
    PerspectiveCamera camera = ((NodeFactory) sceneGame.getSceneConfigValue())
        .createStereoNode();
    camera.setActive(true);
    setSystem(camera);
    roundsCompleted = 0;
  }

  /**
   * Example with four parts: offsetStep is 3π/2, so progress 1 spaces them a quarter turn apart
   * starting at π/2. Progress 0.5 puts part 0 at π/2 and part 1 at π, and holds parts 2 and 3 at
   * 5π/4. Progress 0 stacks all of them at π/2.
   */
  public void arrangeParts(float progress) {
    SceneNode parts = getPartContainer();
    // angle step = full turn / part count * (part count - 1)
    int partCount = parts.getChildCount();
    int lastIndex = partCount - 1;
    float offsetStep = 2.0f * (float) Math.PI / (float) partCount * (float) lastIndex;
    // The radius is 339 + 1.75 × 32 = 395. Subtracting the part's min y pushes its lower edge out
    // to that circle, and the rotation of angle − π/2 leaves a part at π/2 unrotated.
    float radius = wheelRadius + 1.75f * labelGap;
    for (int i = 0; i < partCount; i++) {
      CardHolder cardHolder = (CardHolder) parts.getChildAt(i);
      float angleFrac = (float) i / lastIndex;
      float angle = (angleFrac > progress ? progress * offsetStep : angleFrac * offsetStep)
          + (float) Math.PI / 2;
      cardHolder.invalidate();
      float boxMin = cardHolder.getPickShape().getMinY();
      float dist = radius - boxMin;
      Transform transform = cardHolder.getTransformForUpdate();
      transform.setTranslation((float) Math.cos(angle) * dist,
          (float) Math.sin(angle) * dist, 0.0f);
      transform.setAngleComponent(2, angle - (float) Math.PI / 2);
      cardHolder.setAnchor(angle, (float) Math.PI / 15);
    }
  }

  public void setSlotActive(boolean active) {
    setAllFlags(getChildAt(8)
        .getChildren(), active);
  }

  public final float getScale() {
    return scale;
  }

  @Override
  protected void onEvent(int delta) {
    super.onEvent(delta);
    if (hasAnyBit(3, 16)) {
      // the board sweeps back and forth, reversing every 2000 time units
      RadialTimer board = getBoard();
      int time = (int) getElapsedTicks();
      // Example: at 4500 ticks the progress is 0.25 going forward; at 2500 it is 0.25 into an odd
      // period, so it becomes 0.75 with direction 1.
      float progress = (float) (time % 2000) / 2000;
      int direction = time / 2000 % 2;
      if (direction == 1) {
        progress = 1.0f - progress;
        direction = 1;
      } else {
        direction = 0;
      }
      if (direction != board.getDirection()) {
        board.setDirection(direction);
      }
      board.setProgress(progress);
    } else {
      switch (state) {
        case 2:
          setState(101);
          break;
        case 100: {
          // Each event subtracts delta from the time left; reaching zero clamps it to 0, plays the
          // losing sound and ends the match.
          remainingTime -= delta;
          if (remainingTime <= 0) {
            remainingTime = 0;
            playResultSound(false);
            endRound();
          }
          break;
        }
      }
    }
  }

  public final int findLayer() {
    return roundsCompleted;
  }

  public final int getSelectedIndex() {
    return selectedIndex;
  }

  public final boolean isSelectedHit() {
    return selectedHit;
  }

  public final int getTotalTime() {
    return totalTime;
  }

  public final float getWeight() {
    return weight;
  }

  protected void endRound() {
    setState(103);
  }

  public void toIdle() {
    setState(100);
  }

  public void advanceRound() {
    // A round with roundActive set is counted and goes back to 101 for a new round; otherwise the
    // match ends in 103.
    if (roundActive) {
      roundsCompleted++;
      setState(101);
    } else
      endRound();
    invalidate();
    refreshLayout();
  }

  public final boolean isRoundActive() {
    return roundActive;
  }

  @Override
  protected boolean isAtEnd() {
    boolean ok = super.isAtEnd();
    // With minRoundsToWin at 5, fewer than five completed rounds never count as the end, whatever
    // the base class returns.
    return roundsCompleted < minRoundsToWin ? false : ok;
  }

  @Override
  public void onWon() {
    // Makes the parts and both rows selectable, except that group 3 bit 64 leaves row 8 unchanged;
    // onLost does the same with false.
    super.onWon();
    SceneNode parts = getPartContainer();
    SceneNode primarySlots = getChildAt(8);
    SceneNode secondarySlots = getChildAt(9);
    setAllFlags(parts.getChildren(), true);
    if (!hasAnyBit(3, 64)) {
      setAllFlags(primarySlots.getChildren(), true);
    }
    setAllFlags(secondarySlots.getChildren(), true);
  }

  @Override
  public void onLost() {
    super.onLost();
    SceneNode parts = getPartContainer();
    SceneNode primarySlots = getChildAt(8);
    SceneNode secondarySlots = getChildAt(9);
    setAllFlags(parts.getChildren(), false);
    if (!hasAnyBit(3, 64)) {
      setAllFlags(primarySlots.getChildren(), false);
    }
    setAllFlags(secondarySlots.getChildren(), false);
  }

  public final float getWheelRadius() {
    return wheelRadius;
  }

  public final SceneNode getWheelNode() {
    return getChildAt(5);
  }

  public final SpinnerSelector getSpinner() {
    return (SpinnerSelector) getWheelNode().getChildAt(2);
  }

  public final RadialTimer getBoard() {
    return (RadialTimer) getWheelNode().getChildAt(0);
  }

  public final SceneNode getPartContainer() {
    return getWheelNode().getChildAt(1);
  }

  public final int getPartCount() {
    return getPartContainer().getChildCount();
  }
}
