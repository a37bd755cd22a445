/*
 * Level manager for the wheel game that builds its scene objects by type id. Type 2001 turns a
 * WheelLogic's current sub-level into a new WheelMatch and makes it the state. Types 2002, 2008
 * and 2009 build the sprite layout, the RadialTimer and the SpinnerSelector that
 * WheelMatch.buildScene asks the scene for. Mode flag 4 adds a listener that gives each Toggleable
 * scene node a TimedSpinController.
 */
package com.app.game.wheel;

import com.app.core.pairs.PairSet;
import com.app.core.pairs.QualifiedResolver;
import com.b.e.engine.GameEngine;
import com.b.e.l.placement.PlacementBase;
import com.b.e.props.PropertyBag;
import com.b.e.resource.ResourceBank;
import com.b.e.scene.SceneNode;
import com.core.util.Box;
import com.core.util.Sink;
import com.game.level.LevelBounds;
import com.game.level.LevelManager;
import com.zaldarel.draw.FrameGroup;
import com.game.main.Suffixes;

public abstract class WheelGame extends LevelManager {
  public WheelGame(GameEngine engine, int mode) {
    super(engine, new WheelRenderer(engine.getStereoModule().getNodeFactory()));
    addFlags(mode);
    onReset();
    if (hasFlag(4)) {
      addListener(new SpinListener());
    }
  }

  @Override
  protected int computeCategory(SceneNode sceneNode) {
    // Activates the node and puts every node in one category, the fixed depth 5.
    sceneNode.activate();
    return getMaxDepth();
  }

  protected abstract WheelMatch createRound(PlacementBase placementBase, LevelBounds levelBounds,
      String s, PropertyBag propertyBag);

  protected SceneNode createSlot(int type, int variant, Box box) {
    return createLayout(findSprite(type, variant), 1.0f);
  }

  @Override
  protected Object createInstance(int type, int variant, Object param) {
    switch (type) {
      case 2001: {
        // For type 2001, param must be the WheelLogic whose current sub-level is a PlacementBase.
        WheelLogic wheelLogic = (WheelLogic) param;
        PlacementBase placementBase = (PlacementBase) wheelLogic.getCurrentSubLevel();
        WheelMatch wheelMatch = createRound(placementBase,
            wheelLogic.createProgress(getContext(), placementBase),
            wheelLogic.describeLevel(placementBase, 1),
            wheelLogic.getConfig());
        // Variant -2 sets group 3 bit 16, which WheelMatch reads for its sweeping-board mode and
        // for resetting the round as soon as the scene is built.
        if (variant == -2) {
          wheelMatch.setFlagBits(3, 16);
        }
        setState(wheelMatch);
        return wheelMatch;
      }
      case 2002: {
        FrameGroup frameGroup = findSprite(type, variant);
        return createLayout(frameGroup, 1.0f);
      }
      case 2008: {
        FrameGroup frameGroup1 = findSprite(type, variant);
        SceneNode createView = RadialTimer.createView(this, frameGroup1);
        return new RadialTimer(this, type, variant, createView, frameGroup1.getFirstFrame());
      }
      case 2009: {
        // For type 2009, param must be a Box.
        SceneNode slot = createSlot(type, variant, (Box) param);
        return new SpinnerSelector(this, type, variant, slot);
      }
      default: {
        return super.createInstance(type, variant, param);
      }
    }
  }

  @Override
  public String mapFlagName(int id, String s) {
    // id is ignored; only the memory-rating suffix changes the name.
    return Suffixes.withSuffix(s, getMemoryRating());
  }

  public void handleText(String text) {
  }

  @Override
  public void process(ResourceBank resourceBank) {
    super.process(resourceBank);
  }

  @Override
  public void onAttachWith(ResourceBank resourceBank, PairSet resourceTable) {
    super.onAttachWith(resourceBank, resourceTable);
  }

  @Override
  protected void registerStyles(QualifiedResolver binding) {
    super.registerStyles(binding);
  }

  @Override
  protected void setGlyphInstance(PropertyBag propertyMap) {
    super.setGlyphInstance(propertyMap);
    putFlags(propertyMap, false, true);
    // Writes four fixed colour values after the flags; colorBG and colorDark get the same value.
    propertyMap.putInt("colorBG", -16777216);
    propertyMap.putInt("colorWin", -16711936);
    propertyMap.putInt("colorLose", -65536);
    propertyMap.putInt("colorDark", -16777216);
  }

  @Override
  protected void onReset() {
    super.onReset();
  }

  public final int getMaxDepth() {
    return 5;
  }

  class SpinListener extends Sink {
    @Override
    public int offer(Object obj) {
      if (obj instanceof SceneNode) {
        SceneNode sceneNode = (SceneNode) obj;
        if (TimedSpinController.addFrame(sceneNode)) {
          sceneNode.setController(new TimedSpinController());
        }
      }
      return 0;
    }
  }
}
