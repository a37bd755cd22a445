/*
 * Holds a pass's material, light, transform and stencil state, pushes it onto a GlRenderer, and
 * supplies the ShaderProgram2 matching the pass. A program is chosen by a key from
 * ShaderProgram.buildKey over the pass's materials, fetched from the renderer's texture cache and
 * memoized in an array indexed by texFlags. Any material change drops that array, so the next
 * getState rebuilds. getState links a program before returning it if it is not yet linked.
 */
package com.engine.backend.graphics.opengl.gles.render.shader;

import com.b.e.n.scene.Material;
import com.b.e.n.scene.Renderer3D;
import com.b.e.n.scene.RenderUtil;
import com.lannonia.fixed.state.EffectState;
import com.lannonia.fixed.state.LightState;
import com.util.array.IntList;

public class MaterialPass extends EffectState {
  private ShaderProgram2[] stateCache;

  /* Scratch lists reused while building shader keys; the list at index n - 1 serves n textures. */
  private IntList[] stageStates = {
      new IntList(TexCoordGenerator.twice(1), 0), new IntList(TexCoordGenerator.twice(2), 0),
      new IntList(TexCoordGenerator.twice(3), 0), new IntList(TexCoordGenerator.twice(4), 0)
  };

  protected MaterialPass(MaterialPass copy) {
    super(copy);
  }

  protected MaterialPass(ObjectFactory factory) {
    super(factory);
  }

  /**
   * Grows the cache to exactly shaderFlags + 1 slots when it is too short, keeping old entries; a
   * null cache with shaderFlags 3 becomes four slots with only index 3 filled.
   */
  private void cacheState(int shaderFlags, ShaderProgram2 newState) {
    ShaderProgram2[] stateCache = this.stateCache;
    if (stateCache == null || shaderFlags >= stateCache.length) {
      ShaderProgram2[] newCache = new ShaderProgram2[shaderFlags + 1];
      if (stateCache != null)
        System.arraycopy(stateCache, 0, newCache, 0, stateCache.length);
      this.stateCache = stateCache = newCache;
    }
    stateCache[shaderFlags] = newState;
  }

  private ShaderProgram2 createState(int outputFlags, int texFlags) {
    IntList attrNames = materialCount == 0 ? null : stageStates[materialCount - 1];
    int stateBits;
    IntList texAttrNames = null;
    if (materialCount == 0) {
      stateBits = ShaderProgram.buildKey(outputFlags, null, null);
    } else {
      texAttrNames = stageStates[materialCount - 1];
      // The shared scratch list is emptied so that buildKey appends only this pass's attribute
      // indices.
      texAttrNames.clear();
      stateBits = ShaderProgram.buildKey(outputFlags, materials, texAttrNames);
    }
    // Bits under DEFAULT_ALIGNMENT come from the computed key; every other bit keeps its value
    // from the caller's outputFlags.
    outputFlags = (stateBits & RenderUtil.DEFAULT_ALIGNMENT) | (outputFlags & ~RenderUtil.DEFAULT_ALIGNMENT);
    // Without a transform, or when bit 0x2 is clear, bit 0x2 is removed and texFlags forced to 0
    // before the program lookup.
    if (transform == null || transform != null && (outputFlags & 0x2) == 0) {
      outputFlags &= ~0x2;
      texFlags = 0;
    }
    LightState lightState = light == null ? defaultLight : light;
    // An invisible light passes 7 in place of its shininess.
    return ((TextureGlRenderer) getContext()).getTexCache().getProgram(outputFlags, stateBits, texFlags,
        texAttrNames != null ? texAttrNames.toArray() : null,
        lightState.isVisible() ? lightState.getShininess() : 7);
  }

  ShaderProgram2 getState(GlRenderer renderer, int outputFlags, int texFlags) {
    ShaderProgram2 state = getCachedState(texFlags);
    if (state == null) {
      state = createState(outputFlags, texFlags);
      cacheState(texFlags, state);
    }
    if (!state.isLinked())
      state.link(renderer);
    return state;
  }

  @Override
  public void setMaterial(int index, Material state) {
    super.setMaterial(index, state);
    // Cached programs were keyed using the old materials, so they are discarded here.
    clearCache();
  }
  
  @Override
  public void applyTo(Renderer3D renderer, int cameraSpaceZ) {
    GlRenderer r = (GlRenderer) renderer;
    r.pendingState = this;
    r.setLightState(light == null ? defaultLight : light);
    r.setMaterialState(material);
    // cameraSpaceZ is scaled by 1/255, so 255 becomes 1.0 and 0 stays 0.0.
    r.setTransformState(transform, cameraSpaceZ / 255.0f);
    r.setStencilState(stencil == null ? defaultStencil : stencil);
    r.bindTextures(materials);
  }

  protected void clearCache() {
    stateCache = null;
  }
  
  protected final ShaderProgram2 getCachedState(int texFlags) {
    ShaderProgram2[] stateCache = this.stateCache;
    return stateCache == null || texFlags >= stateCache.length ? null : stateCache[texFlags];
  }

  @Override
  public Object copy() {
    return new MaterialPass(this);
  }
}
