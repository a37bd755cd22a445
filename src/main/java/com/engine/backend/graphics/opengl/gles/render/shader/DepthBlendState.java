/*
 * Turns a LightState's fields into GL depth, color-mask, blend and polygon-offset calls, either as
 * a fixed default sequence or from a GlRenderer's current channel masks.
 */
package com.engine.backend.graphics.opengl.gles.render.shader;

import com.b.e.n.scene.NodeFactory;
import com.lannonia.fixed.state.LightState;

/**
 * Depth test, color mask, blending and polygon offset state applied through {@link GlApi}.
 */
public class DepthBlendState extends LightState {
  public DepthBlendState(NodeFactory factory) {
    super(factory);
  }

  /**
   * Leaves depth testing off with depth writes on, all four color channels writable and blending
   * off.
   */
  public static void applyDefaults(GlApi gl) {
    gl.enable(2929); // GL_DEPTH_TEST
    gl.depthMask(true);
    gl.disable(2929);
    gl.colorMask(true, true, true, true);
    gl.disable(3042); // GL_BLEND
    gl.depthRange(0.0f, 0.0f);
  }

  public void apply(GlRenderer renderer) {
    GlApi gl = renderer.gl;
    // With lit set, depth testing is on and depth writes follow smoothShade; otherwise depth
    // testing is off.
    if (lit) {
      gl.enable(2929);
      gl.depthMask(smoothShade);
    } else {
      gl.disable(2929);
    }

    // A color channel is writable only when both the renderer's mask for it and fogEnabled are
    // true; alpha follows visible.
    gl.colorMask(renderer.maskRed && fogEnabled, renderer.maskGreen && fogEnabled,
        renderer.maskBlue && fogEnabled, visible);

    // The pair srcFactor 1, dstFactor 0 leaves blending off; any other pair enables it and maps
    // both values through GlEnums.blendFactors.
    if (srcFactor != 1 || dstFactor != 0) {
      gl.enable(3042);
      gl.blendFunc(GlEnums.blendFactors[srcFactor], GlEnums.blendFactors[dstFactor]);
    } else {
      gl.disable(3042);
    }

    if (offsetX != 0.0f || offsetY != 0.0f) {
      gl.enable(32823); // GL_POLYGON_OFFSET_FILL
      gl.depthRange(offsetX, offsetY);
    } else {
      gl.disable(32823);
    }
  }
}
