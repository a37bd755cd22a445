/*
 * Moves a selector around the wheel rim at an angular speed that flips sign on each trigger, and
 * plays a short scale pulse. onEvent advances the angle, wrapped into 0 to 2π, only while the
 * owner is in state 100 or hasAnyBit(3, 16) holds; it then advances the pulse timer and calls
 * updateTransform. trigger finds the holder at the current wheel angle and tries to move its top
 * card. Holders that succeed are added to selected, and tryPlayById is called with id 3 on success
 * and id 2 otherwise.
 */
package com.app.game.wheel;

import com.game.level.PlayTimeTracker;
import com.b.e.numeric.MathUtils;
import com.b.e.q.transform2.Transform;
import com.b.e.scene.SceneNode;
import com.util.array.ObjectList;

public class SpinnerSelector extends WheelActor {
  private float angle;
  /**
   * The spin starts at -π radians per second, half a turn each second.
   */
  private float angularSpeed = -3.1415927f;
  private ObjectList selected;
  /**
   * Integer.MIN_VALUE marks that no pulse is running.
   */
  private int pulseTime = Integer.MIN_VALUE, pulseDuration = 200;
  float pulseScale = 2.f;

  public SpinnerSelector(WheelGame game, int x, int y, SceneNode child) {
    super(game, x, y, child);
    selected = new ObjectList(16, 16);
  }
  private float getWheelAngle() {
    final int theWheelId = 0;
    return WheelMatch.angleOf(angle, theWheelId);
  }

  public void restart() {
    angle = 0;
    angularSpeed = -3.1415927f;
    pulseTime = Integer.MIN_VALUE;
    selected.clear();
  }
  /**
   * Input is a fraction of a turn, so 0.5 sets π; getNormalizedAngle reverses this.
   */
  public final void setAngle(float theta) { angle = theta*6.2831855f; }

  // places the selector on the wheel rim and applies the pulse scale
  protected void updateTransform() {
    final float radius = getOwner().getWheelRadius();
    final float theta = getWheelAngle();
    final Transform transform = getTransformForUpdate();
    transform.setTranslation((float)Math.cos(theta)*radius,
        (float)Math.sin(theta)*radius,
        0.f);
    final int pTime = pulseTime;
    float scale;
    if(pTime != Integer.MIN_VALUE) {
      // Scale rises from 1 to pulseScale and back over pulseDuration: at 100 of 200 ms it is 1 +
      // 1·sin(π/2) = 2.
      float pulseScale = 1.f + (this.pulseScale - 1.f)*(float) Math.sin(
          ((float) pTime) / pulseDuration * 3.1415927f);
      scale = pulseScale;
    }
    else {
      scale = 1.f;
    }
    transform.setUniformScale(scale);
  }
  // handling input
  protected boolean trigger() {
    final WheelMatch owner = getOwner();
    final PlayTimeTracker playTimes = owner.getTimer();
    boolean success = false;

    // find which wheel part we are on
    CardHolder part = owner.findPartAt(getWheelAngle());
    // check if that part can be selected and select it
    if(part != null) {
      if(part.moveTopCard()) {
        playTimes.tryPlayById(3, 2, false, null);
        selected.add(part);
        success = true;
      }
      else {
        // Clearing part sends a failed move to the same failure call as when no part is found.
        part = null;
      }
    }
    if(part == null) {
      playTimes.tryPlayById(2, 2, false, null);
    }

    // trigger pulsing indicator
    pulseTime = 0;
    // reverse the spin direction
    angularSpeed = -angularSpeed;
    return success;
  }

  @Override
  protected void onEvent(int dtMS) {
    super.onEvent(dtMS);
    final WheelMatch owner = getOwner();
    if(owner == null) { return; }
    final int phaseID = owner.getState(),
              needFlags = 3,
              stopFlag = 16,
              prePhase = 100;
    if(phaseID == prePhase || owner.hasAnyBit(needFlags, stopFlag) ) {
      // At 16 ms and a speed of -π, the angle drops by about 0.0503 radians before wrapping.
      angle += ((float)dtMS)/1000.f*angularSpeed;
      angle = MathUtils.wrap(angle, 0, 6.2831855f);
    }
    final int pTime = pulseTime;
    if(pTime != Integer.MIN_VALUE) {
      pulseTime = pTime + dtMS;
      // Once the pulse passes its duration it stops, and updateTransform falls back to scale 1.
      if(pulseTime >= pulseDuration) {
        pulseTime = Integer.MIN_VALUE;
      }
    }
    updateTransform();
  }
  public final float getNormalizedAngle() { return angle/6.2831855f; }
}
