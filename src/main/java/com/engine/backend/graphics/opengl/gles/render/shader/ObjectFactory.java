package com.engine.backend.graphics.opengl.gles.render.shader;

import com.b.e.engine.GameEngine;
import com.game.platform.impl.graphics.g3d.gles.RenderObjectFactory;

/**
 * Creates the OpenGL ES 2.0 implementations of renderer objects by class id.
 */
public class ObjectFactory extends RenderObjectFactory {
  protected ObjectFactory(GameEngine e) {
    super(e);
  }

  @Override
  protected Object createInstance(int classID, int flags, Object arg) {
    switch (classID) {
      case 101:
        // Id 101 builds a GlRenderer for the pipeline, which must be a TextureGlRenderer or the
        // cast fails.
        return new GlRenderer((TextureGlRenderer) getPipeline());
      case 403:
        return new VertexTransform(this);
      case 404:
        return new TexCoordGenerator(this);
      case 412:
        return new MaterialPass(this);
      case 410:
        return new CullFaceState(this);
      case 411:
        return new OpacityState(this);
      case 409:
        return new DepthBlendState(this);
      case 408:
        return new FloatRangeState(this);
      default: return super.createInstance(classID, flags, arg);
    }
  }
}
