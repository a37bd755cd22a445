/*
 * Extends the id-based object factory so that ids 101, 406 and 407 produce an indexed renderer, a
 * dynamic vertex buffer and a byte buffer node, and hands every other id to ObjectFactory's
 * createInstance.
 */
package com.engine.backend.graphics.opengl.gles.render.shader;

import com.b.e.engine.GameEngine;
import com.game.platform.impl.graphics.g3d.gles.ByteBufferNode;
import com.game.platform.impl.graphics.g3d.gles.DynamicVertexBuffer;

public class ExtendedObjectFactory extends ObjectFactory {
  protected ExtendedObjectFactory(GameEngine e) {
    super(e);
  }

  @Override
  protected Object createInstance(int classID, int method, Object arg) {
    switch (classID) {
      case 101:
        // Id 101 is replaced with an IndexedGlRenderer, so the pipeline must be a ColoredGlRenderer.
        return new IndexedGlRenderer((ColoredGlRenderer) getPipeline());
      case 406:
        return new DynamicVertexBuffer(this, getIntOr(arg, 0, 0));
      case 407:
        return new ByteBufferNode(this);
      default: return super.createInstance(classID, method, arg);
    }
  }
}
