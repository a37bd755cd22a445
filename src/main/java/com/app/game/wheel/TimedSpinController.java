/*
 * Switches a sprite on at random moments and off again after a cooldown. Each evaluateFrames call
 * measures the time since the previous call and charges a counter while idle. Once the charge
 * passes its limit it may fire; it then counts a cooldown and resets the charge. The switch goes
 * straight to Toggleable targets and otherwise sets a sprite frame index.
 */
package com.app.game.wheel;

import com.b.e.numeric.MathUtils;
import com.b.e.scene.RootNode;
import com.b.e.scene.SceneNode;
import com.zaldarel.draw.QuadSink;
import com.ui.sprite.anim.FrameSet;
import com.ui.sprite.anim.Sampler;

public class TimedSpinController extends FrameSet {
  private int cooldown = 300;
  private int chargeCounter = MathUtils.randomInt(10000);
  private int lastTime = Integer.MIN_VALUE;
  private int baseStep;
  private int extraStep;

  public TimedSpinController() {
    this(0, 0);
  }

  public TimedSpinController(int base, int extra) {
    baseStep = base;
    extraStep = extra;
  }

  /**
   * Copies only the frame steps; cooldown, charge and lastTime restart from their field initial
   * values, with a new random charge.
   */
  public TimedSpinController(TimedSpinController src) {
    super(src);
    baseStep = src.baseStep;
    extraStep = src.extraStep;
  }

  /**
   * target must be Toggleable or a RootNode, or the cast fails. Example: with baseStep 0, a
   * three-frame sprite shows frame 2 when on and 0 when off, a two-frame sprite shows frame 1 when
   * on, and a one-frame sprite always shows baseStep.
   */
  private void applyToTarget(Sampler target, boolean flag) {
    if (target instanceof Toggleable) {
      ((Toggleable) target).setActive(flag);
    } else {
      SceneNode node = ((RootNode) target).getTarget();
      QuadSink spriteRef = null;
      if (node instanceof QuadSink) {
        spriteRef = (QuadSink) node;
      } else if (node.getChildCount() > 0) {
        node = node.getChildAt(0);
        if (node != null && (node instanceof QuadSink)) {
          spriteRef = (QuadSink) node;
        }
      }
      if (spriteRef != null) {
        int frameCount = spriteRef.getCount();
        int outFrame = baseStep;
        if (flag) {
          if (frameCount != 1) {
            if (extraStep == 0) {
              // Once chosen, the step is kept for all later calls.
              extraStep = frameCount == 2 ? 1 : 2;
            }
            outFrame += extraStep;
          }
        }
        spriteRef.setFrame(outFrame);
      }
    }
  }

  public static boolean addFrame(SceneNode node) {
    if (node instanceof Toggleable) {
      return true;
    }
    return false;
  }

  // after a cooldown of 300 the target is reset; once more than 10000 has been
  // charged, each update has a 1 in 50 chance to trigger it again
  @Override
  public int evaluateFrames(Sampler target, int time) {
    int result = super.evaluateFrames(target, time);
    int prevTime = lastTime;
    // With no previous call, no time has passed.
    int delta =
        prevTime == Integer.MIN_VALUE ? 0 : time - prevTime;
    if (cooldown < 300) {
      cooldown += delta;
      if (cooldown >= 300) {
        cooldown = 300;
        applyToTarget(target, false);
        chargeCounter = 0;
      }
    } else if (chargeCounter > 10000 && MathUtils.randomInt(50) == 0) {
      applyToTarget(target, true);
      cooldown = 0;
    } else {
      chargeCounter += delta;
    }
    lastTime = time;
    return result;
  }

  @Override
  public Object copy() {
    return new TimedSpinController(this);
  }
}
