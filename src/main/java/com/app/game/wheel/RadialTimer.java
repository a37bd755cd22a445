/*
 * Draws a countdown ring as quad segments whose swept angle shrinks as progress rises from 0 to 1.
 * createView builds a group holding a tinted sprite and a triangle node with index 32, and
 * updateMesh reads child 1 of the target as that triangle node. On each event, progress is set
 * from elapsed over total time only while the owner is in state 100 or its remaining time is 0.
 * The mesh is rebuilt on every event using the stored direction.
 */
package com.app.game.wheel;

import com.b.e.numeric.MathUtils;
import com.zaldarel.draw.AbstractSpriteEntity;
import com.zaldarel.draw.FrameGroup;
import com.zaldarel.draw.GridLayout;
import com.zaldarel.draw.ImageFragment;
import com.zaldarel.draw.TileSprite;
import com.b.e.scene.SceneNode;

public class RadialTimer extends WheelActor {
  private int  direction = 0;
  private float progress; //0 = start, 1 = complete

  private final ImageFragment layout;

  public RadialTimer(WheelGame game, int xForm, int yForm, SceneNode child, ImageFragment layoutToBorrow) {
    super(game, xForm, yForm, child);
    layout = layoutToBorrow;
  }

  public static SceneNode createView(WheelGame game, FrameGroup order) {
    TileSprite spriteNode = game.createLayout(order, 1.f);
    spriteNode.setColor(0, game.getCache().getIntValue("colorDark"));

    AbstractSpriteEntity child = game.getTriangleNode(520);
    SceneNode group = game.getNodeById(2);

    child.setSource(order.firstTyped(), 0, 0);
    child.setIndex(32);
    group.addChildAt(spriteNode);
    group.addChildAt(child);
    return group;
  }
  // rebuilds the remaining part of the ring as quad segments
  private void updateMesh() {
    AbstractSpriteEntity child = (AbstractSpriteEntity)getTarget().getChildAt(1);

    // A full turn in radians, cut into 32 steps of about 0.196 radians each.
    final float dist = 6.2831855f;
    final float step = dist/32;
    final GridLayout outerFrame = layout.getSourceImage();
    final GridLayout innerFrame = layout.getImage();
    final float sf = layout.getScale();

    // The ou points lie on an ellipse around the origin with radii of half the scaled image cell;
    // the in points lie on an ellipse around the centre of source cell 0.
    float xFrameOffsetX = innerFrame.getCellWidth()/2*sf;
    float xFrameOffsetY = innerFrame.getCellHeight()/2*sf;

    float xFrameDeltaX = ((float)0) - 0;
    float xFrameDeltaY = ((float)0) - 0;

    float l = outerFrame.getCellLeft(0);
    float t = outerFrame.getCellTop(0);
    float r = outerFrame.getCellLeft(0) + outerFrame.getCellWidth();
    float b = outerFrame.getCellTop(0) + outerFrame.getCellHeight();
    float cx = (r+l)/2;
    float cy = (t+b)/2;
    float dx = r - cx;
    float dy = b - cy;

    // Only the remaining fraction is drawn: progress 0.25 gives maxRad of about 4.712, which is 24
    // full steps, and progress 1 gives 0, so nothing is added after reset.
    float maxRad = (1f - progress)*dist;
    float angle = 0;
    child.reset();
    while(angle < maxRad) {
      float a0  = angle;
      float a1 = angle+step;
      // The last segment is clipped, so maxRad 0.3 gives one step from 0 to 0.196 and one from
      // 0.196 to 0.3.
      if(a1 > maxRad) {
        a1=maxRad;
      }
      angle += step;

      float a00 = WheelMatch.angleOf(a0, direction);
      float a11 = WheelMatch.angleOf(a1, direction);
      float c00 = (float)Math.cos(a00);
      float s00 = (float)Math.sin(a00);
      float c11= (float)Math.cos(a11);
      float s11 = (float)Math.sin(a11);

      float ou00X = xFrameDeltaX + xFrameOffsetX*c00;
      float ou00Y = xFrameDeltaY + xFrameOffsetY*s00;
      float ou11X =
          xFrameDeltaX + xFrameOffsetX*c11;
      float ou11Y =
          xFrameDeltaY + xFrameOffsetY*s11;

      float in00X = cx + dx*c00;
      float in00Y = cy + dy*s00;
      float in11X = cx + dx*c11;
      float in11Y = cy + dy*s11;
      float u0;
      float v0;
      float u1;
      float v1;

      float v2;
      float u2;
      float u3;
      float v3;
      // For direction 0 the a0 pair comes first; otherwise the a1 pair leads, which reverses the
      // quad's vertex order.
      if(direction == 0) {
        u0 = ou00X;
        v0 = ou00Y;
        u1 = in00X;
        v1 = in00Y;
        u2 = ou11X;
        v2 = ou11Y;
        u3 = in11X;
        v3 = in11Y;
      }
      else {
        u0 = ou11X;
        v0 = ou11Y;
        u1 = in11X;
        v1 = in11Y;
        u2 = ou00X;
        v2 = ou00Y;
        u3 = in00X;
        v3 = in00Y;
      }
      child.addSegment(0, 0, cx, cy,
                                           u0, v0, u1, v1,
                                           u2, v2, u3, v3);
    }
  }
  public void setProgress(float sec) {
    progress = MathUtils.clamp(sec, 0, 1);
  }
  public void setDirection(int direction) {
    this.direction = direction;
  }
  public final int  getDirection() { return direction; }
  public final float getProgress() { return progress; }

  @Override
  protected void onEvent(int dtMS) {
    super.onEvent(dtMS);
    final WheelMatch owner = getOwner();
    final int phaseId = owner.getState();
    final int timeLeftMS = owner.getRemainingTime();
    // In any other state the ring keeps its last progress and is only redrawn.
    if(phaseId==100 || timeLeftMS==0) {
      final int totalMS = owner.getTotalTime();
      // With 30000 ms total and 7500 left, progress is 1 - 0.25 = 0.75, so a quarter ring is
      // drawn.
      setProgress(1f - ((float)timeLeftMS)/totalMS);
    }
    updateMesh();
  }
}
