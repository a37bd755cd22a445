/*
 * Keeps float arrays that mirror this material's settings, refreshing them whenever shininess, the
 * ambient/diffuse pair or the mask is set. The copy constructor duplicates the arrays and flags4.
 */
package com.engine.backend.graphics.opengl.gles.render.shader;

import com.b.e.view.ColorMath;
import com.b.e.n.scene.NodeFactory;
import com.lannonia.fixed.state.MaterialState;

public class FloatRangeState extends MaterialState {
  /** Range end, reciprocal range length and shininess. */
  final float[] startRange = new float[3];
  /** The mask, written out as floats. */
  final float[] endRange = new float[3];
  private int flags4;

  public FloatRangeState(FloatRangeState copy) {
    super(copy);
    // The arrays are final, so a copy fills its own arrays element by element instead of sharing
    // the source's.
    System.arraycopy(copy.startRange, 0, startRange, 0, startRange.length);
    System.arraycopy(copy.endRange, 0, endRange, 0, endRange.length);
    flags4 = copy.flags4;
  }

  public FloatRangeState(NodeFactory factory) {
    super(factory);
    reset();
  }

  @Override
  public void setShininess(float shininess) {
    super.setShininess(shininess);
    startRange[2] = shininess;
  }

  @Override
  public void setAmbientDiffuse(float ambientSub, float m) {
    super.setAmbientDiffuse(ambientSub, m);
    this.startRange[0] = m;
    // Equal values would make the reciprocal divide by zero, so m itself is stored; for ambientSub
    // 0.5 and m 1.0, index 1 holds 1 / 0.5 = 2.
    if (ambientSub == m)
      this.startRange[1] = m;
    else this.startRange[1] = 1.0f / (m - ambientSub);
  }

  @Override
  public void setMask(int mask) {
    super.setMask(mask);
    ColorMath.writeFloatPixel(mask, 0, endRange, 0);
  }

  public final int getFlags4() {
    return flags4;
  }

  @Override
  public Object copy() {
    return new FloatRangeState(this);
  }
}
