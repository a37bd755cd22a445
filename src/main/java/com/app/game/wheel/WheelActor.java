/*
 * Base node for wheel-game actors: it binds itself to the game's current WheelMatch when built
 * and, when given a part node, adds it as a child and also as a behavior if it is one.
 */
package com.app.game.wheel;

import com.b.e.behavior.Behavior;
import com.b.e.q.transform2.Transform;
import com.b.e.scene.RootNode;
import com.b.e.scene.SceneNode;

public abstract class WheelActor extends RootNode {
  private WheelMatch owner;

  public WheelActor(WheelGame wheelGame, int type, int variant, SceneNode node) {
    super(wheelGame, type, variant);
    // The game's world state must already be a WheelMatch here, or the cast fails.
    setOwner((WheelMatch) wheelGame.getWorldState());
    if (node != null) {
      attachPart(node);
    }
  }

  public void setOwner(WheelMatch wheelMatch) {
    owner = wheelMatch;
  }

  protected void attachPart(SceneNode node) {
    setFlagBits(2, 128);
    node.setFlag(getFlagIndex(), false);
    addRootChild(node);
    if (node instanceof Behavior) {
      addBehavior((Behavior) node);
    }
  }

  protected int getFlagIndex() {
    return 1;
  }

  @Override
  public void addRootChild(SceneNode node) {
    super.addRootChild(node);
    node.setLocalTransform((Transform) null);
  }

  protected final WheelMatch getOwner() {
    return owner;
  }
}
