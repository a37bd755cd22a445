/*
 * An abstract rendering layer that manages a display, a chosen config, a rendering context and a
 * target surface through a NodeTemplate made by the subclass. onStart resolves the display and
 * config and may create the context. onStop and cancelTweens make the context non-current and
 * release the surface and context, and cancelTweens also lets go of the display. Render keys and
 * IndexedSlot objects receive integer indices, and released indices queue in two
 * BufferedIntWriters that are flushed in onFinished. The query and apply methods wrap raw handles
 * in nodes and then call the same lifecycle methods.
 */
package com.game.platform.impl.graphics.g3d.gles;

import com.b.e.buffer.BufferedIntWriter;
import com.b.e.buffer.IndexedSlot;
import com.b.e.buffer.IntArrayAccess;
import com.b.e.engine.GameEngine;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.ImageFactory;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.RenderKey;
import com.bravotix.layers.GridLayer;
import com.b.e.props.PropertyBag;
import com.util.array.ObjectList;

public abstract class RenderContext extends GridLayer implements IntArrayAccess {
   private ContextNode display;
   private ElementNode binding;
   /**
    * Queues indices of released render keys; setPassFlag pushes them.
    */
   protected BufferedIntWriter primaryTracker = new BufferedIntWriter(this, 0, -1);
   /**
    * Handles the IndexedSlot objects held in cache, through setCallbackEnabled and
    * releaseResources.
    */
   protected BufferedIntWriter secondaryTracker = new BufferedIntWriter(this, 1, -1);
   /**
    * Holds each IndexedSlot registered by its constructor, such as DynamicVertexBuffer, until
    * unregisterCallback removes it.
    */
   private ObjectList cache = new ObjectList(128, 256);
   /**
    * Context made by createResource; cleared when it is released.
    */
   private StateNode lastResult;
   /**
    * Surface made by createState; cleared by releaseState.
    */
   private TargetNode pendingData;
   /**
    * True while the context is current, as tracked by setActive.
    */
   private boolean needsRefresh;
   private Object userObject;
   private boolean deferredInit;
   private boolean pendingInit;
   /**
    * Created during field initialisation, before any subclass constructor body runs, so
    * createFactory cannot rely on subclass fields.
    */
   private final NodeTemplate stateFactory = this.createFactory();
   private int[] primaryOffsets;
   private int[] secondaryOffsets;
   private int[] bufferIndices;

   /**
    * configAttributes choose the config in resolveConfig, and contextAttributes are passed when
    * the context is made.
    */
   protected RenderContext(GameEngine engine, ImageFactory imageFactory, NodeFactory nodeFactory, int[][] layout, int[] configAttributes, int[] contextAttributes) {
      super(engine, imageFactory, nodeFactory, layout);
      this.stateFactory.init();
      this.bufferIndices = configAttributes;
      this.setOffsets(configAttributes, contextAttributes);
   }

   /**
    * A first verifyWrapped call with no array yields the number of configs. The array is sized
    * from that count and then filled, and the first match is used.
    */
   private static ElementNode resolveConfig(NodeTemplate template, ContextNode display, int[] attributes) {
      template.verifyIndices(display, new int[2]);
      int[] count = new int[1];
      template.verifyWrapped(display, (ElementNode[])null, 0, count);
      int total = count[0];
      ElementNode[] configs = new ElementNode[total];
      // Falls back to the default attributes when no config matches the requested ones.
      if(!template.verifyIndexed(display, attributes, configs, total, count) || count[0] == 0) {
         template.verifyIndexed(display, template.getIndices(), configs, total, count);
      }

      return configs[0];
   }

   private final void setOffsets(int[] primary, int[] secondary) {
      this.primaryOffsets = primary;
      this.secondaryOffsets = secondary;
   }

   static void noOp() {
   }

   /**
    * Called by renderer operations that this GL path does not provide.
    */
   static void unsupported() {
      throw new UnsupportedOperationException();
   }

   public abstract int queryLimit(int query);

   protected abstract int bindVertexBuffer(Bitmap2 image, int offsetX, int offsetY, int width, int height, int layer, boolean visible);

   /**
    * Stores the display and config so that getStateFor and onStart can reuse them.
    */
   public ElementNode initConfig(ContextNode display) {
      this.display = display;
      this.binding = resolveConfig(this.stateFactory, display, this.primaryOffsets);
      return this.binding;
   }

   /**
    * Makes a context for the config; the last one made is what prepare(true) binds and what onStop
    * or cancelTweens release.
    */
   public StateNode createResource(ContextNode display, ElementNode config) {
      this.binding = config;
      NodeTemplate template = this.stateFactory;
      StateNode context = template.resolveState(display, config, template.getDefaultState(), this.secondaryOffsets);
      this.lastResult = context;
      return this.lastResult;
   }

   /**
    * Remembers the new surface and its target so that prepare, refresh and flushState act on it.
    */
   public TargetNode createState(ContextNode display, ElementNode config, Object target) {
      NodeTemplate template = this.stateFactory;
      TargetNode surface = template.resolveTarget(display, config, target, (int[])null);
      this.pendingData = surface;
      this.userObject = target;
      return surface;
   }

   /**
    * Needs initConfig or onStart to have set the display and config first.
    */
   public TargetNode getStateFor(Object target) {
      return this.createState(this.display, this.binding, target);
   }

   protected abstract NodeTemplate createFactory();

   /**
    * The first argument is not used; the result is the wrapped form of the chosen config.
    */
   public final Object queryOne(Object unused, Object displayHandle) {
      ContextNode display = this.stateFactory.wrapContext(displayHandle);
      return this.initConfig(display).getWrapped();
   }

   public final Object queryThree(Object unused, Object displayHandle, Object configHandle, Object target) {
      ContextNode display = this.stateFactory.wrapContext(displayHandle);
      ElementNode config = this.stateFactory.wrapElement(configHandle);
      TargetNode surface = this.createState(display, config, target);
      return surface.getWrapped();
   }

   public final Object queryTwo(Object unused, Object displayHandle, Object configHandle) {
      ContextNode display = this.stateFactory.wrapContext(displayHandle);
      ElementNode config = this.stateFactory.wrapElement(configHandle);
      return this.createResource(display, config).getWrapped();
   }

   @Override
   public void readInto(int index, int[] values, int offset, int count) {
      noOp();
   }

   /**
    * Order matters: the context is made non-current, the registered slots are passed to
    * secondaryTracker and the active renderer is flagged, all before bindState runs for the
    * context.
    */
   public void releaseResources(ContextNode display, StateNode context) {
      this.setActive(false);
      this.secondaryTracker.pushAll(this.cache, false);
      RenderNode renderer = (RenderNode)this.getActiveTween();
      if(renderer != null) {
         renderer.addFlag(16);
      }

      this.stateFactory.bindState(display, context);
      // Cleared so cancelTweens does not release the same context twice.
      this.lastResult = null;
   }

   protected abstract void setBufferEnabled(Bitmap2 image, boolean enabled);

   /**
    * On create, binds the key's target region and stores the returned index. On release, queues
    * the old index in primaryTracker and resets the key to -1. Every key passed here must be an
    * IndexedRenderKey.
    */
   @Override
   protected final void setPassFlag(RenderKey key, boolean create) {
      super.setPassFlag(key, create);
      IndexedRenderKey indexedKey = (IndexedRenderKey)key;
      int index;
      if(create) {
         index = this.bindVertexBuffer(key.getTarget(), key.getOffsetX(), key.getOffsetY(), key.getWidth(), key.getHeight(), key.getLayer(), key.isVisible());
      } else {
         int previous = indexedKey.getIndex();
         this.primaryTracker.push(previous);
         index = -1;
      }

      indexedKey.setIndex(index);
   }

   protected void registerCallback(IndexedSlot slot) {
      this.cache.add(slot);
   }

   protected final void setCallbackEnabled(IndexedSlot slot, boolean enabled) {
      this.secondaryTracker.transfer(slot, enabled);
   }

   @Override
   protected void initDrawList(PropertyBag properties) {
      super.initDrawList(properties);
      // These entries describe what this renderer supports; onStart and onStop read
      // createContextOnStart again.
      properties.putInt("colorFormat", 2);
      properties.putInt("vertexColorFormat", 2);
      properties.putInt("imageColorFormatPreferred", 2);
      properties.putBoolean("supportTextureTransform", true);
      properties.putBoolean("createContextOnStart", true);
      properties.putBoolean("supportAntialiasing", true);
      properties.putBoolean("supportTrueColor", true);
      properties.putBoolean("supportDithering", true);
      properties.putBoolean("supportMipmapping", true);
      properties.putBoolean("supportPerspectiveCorrection", false);
      properties.putBoolean("supportLocalCameraLighting", true);
      properties.putInt("maxLights", 8);
      properties.putInt("maxViewportWidth", 256);
      properties.putInt("maxViewportHeight", 256);
      properties.putInt("maxViewportDimension", 256);
      properties.putInt("maxSpriteCropDimension", 256);
      properties.putInt("maxTransformsPerVertex", 2);
      properties.putInt("numTextureUnits", 2);
      properties.putInt("stereo3DType", 1);
   }

   public final void invokeNamed(String target, String name) {
      this.invokeNamedWith(target, name, (String)null);
   }

   public abstract void invokeNamedWith(String target, String name, String argument);

   /**
    * Works on the stored display and surface rather than on its arguments, and clears the stored
    * surface whatever verifyTarget returns.
    */
   public boolean releaseState(ContextNode display, TargetNode surface) {
      boolean released = this.stateFactory.verifyTarget(this.display, this.pendingData);
      this.pendingData = null;
      return released;
   }

   /**
    * true binds the stored surface for drawing and reading with the last context; false binds the
    * template's default targets and state.
    */
   public boolean prepare(boolean makeCurrent) {
      boolean result;
      if(makeCurrent) {
         NodeTemplate template = this.stateFactory;
         ContextNode display = this.display;
         TargetNode surface = this.pendingData;
         result = template.verifyNodes(display, surface, surface, this.lastResult);
      } else {
         NodeTemplate template = this.stateFactory;
         result = template.verifyNodes(this.display, template.getDefaultTarget(), this.stateFactory.getDefaultTarget(), this.stateFactory.getDefaultState());
      }

      return result;
   }

   @Override
   public void writeFrom(int index, int[] values, int offset, int count) {
      noOp();
   }

   protected void unregisterCallback(IndexedSlot slot) {
      this.cache.remove(slot);
   }

   public final void applyWithB(Object unused, Object displayHandle, Object surfaceHandle) {
      ContextNode display = this.stateFactory.wrapContext(displayHandle);
      TargetNode surface = this.stateFactory.wrapTarget(surfaceHandle);
      this.releaseState(display, surface);
   }

   @Override
   protected final void onStart() {
      super.onStart();
      // Created only when initConfig has not already supplied a display.
      if(this.display == null) {
         this.display = this.stateFactory.createContext();
      }

      if(this.binding == null) {
         this.binding = resolveConfig(this.stateFactory, this.display, this.primaryOffsets);
      }

      if(this.getDrawList().getBooleanValue("createContextOnStart")) {
         this.createResource(this.display, this.binding);
      }

      if(this.deferredInit) {
         this.pendingInit = true;
      }
   }

   public final void applyWithC(Object unused, Object displayHandle, Object contextHandle) {
      ContextNode display = this.stateFactory.wrapContext(displayHandle);
      StateNode context = this.stateFactory.wrapState(contextHandle);
      this.releaseResources(display, context);
   }

   @Override
   protected void onStop() {
      super.onStop();
      // Undoes the current binding first, then the surface, then the context, the same order
      // cancelTweens uses.
      if(this.needsRefresh) {
         this.prepare(false);
      }

      if(this.pendingData != null) {
         this.refresh();
      }

      if(this.getDrawList().getBooleanValue("createContextOnStart")) {
         this.releaseResources(this.display, this.lastResult);
      }

   }

   @Override
   protected void cancelTweens() {
      super.cancelTweens();
      if(this.needsRefresh) {
         this.prepare(false);
      }

      if(this.pendingData != null) {
         this.refresh();
      }

      StateNode context = this.lastResult;
      if(context != null) {
         this.releaseResources(this.display, context);
      }

      // The display is handed to bind and cleared last, after everything made on it has been
      // released.
      ContextNode display = this.display;
      if(display != null) {
         this.stateFactory.bind(display);
         this.display = null;
      }

   }

   /**
    * Makes the context current on the stored surface, or releases it; needsRefresh remembers that
    * it is current so stopping releases it again.
    */
   public void setActive(boolean active) {
      // Calls prepare only when the state changes, so repeated calls do nothing.
      if(active != this.needsRefresh) {
         this.prepare(active);
         this.needsRefresh = active;
      }
   }

   public boolean refresh() {
      return this.releaseState(this.display, this.pendingData);
   }

   public final void flushState() {
      this.stateFactory.checkTarget(this.display, this.pendingData);
   }

   @Override
   protected void onFinished() {
      super.onFinished();
      // Pending released indices are flushed once per finished pass.
      this.primaryTracker.flushIfNeeded();
      this.secondaryTracker.flushIfNeeded();
   }

   public final void checkGLError() {
      // Makes the named call with no argument.
      this.invokeNamed("GfxSystem3DOGLES", "checkGLError");
   }
}
