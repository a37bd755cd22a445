/*
 * A SceneNode that roots an entity world: it keeps a duplicate-free list of added entities with a
 * count of EntityEditor entries, an optional Simulation it owns, a camera set through setSystem
 * and a TransformStack reused for transform updates. onValue advances it on each tick, with layout
 * and visibility passes around the child update, while drag input, panel rendering and tag
 * collection read the camera, the scene root and subclass hooks.
 */
package com.b.e.scene;

import com.util.array.ObjectList;
import com.app.log.Preconditions;
import com.app.core.pairs.ArrayFactory;
import com.b.e.q.scene2.Simulation;
import com.b.e.q.transform2.TransformStack;
import com.game.engine.math.vector.Vector3;
import com.app.engine.scene.editor.EntityEditor;
import com.b.e.text.StringUtils;
import com.b.e.al.input.Pointer;
import com.b.e.al.visitors.InputNode;
import com.b.e.al.visitors.MultiTouchNode;
import com.b.e.view.Panel;
import com.b.e.n.scene.PerspectiveCamera;
import com.b.e.n.scene.TransformNode;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.ByteBitmap;
import com.zaldarel.draw.ImageFactory;

public class SentityWorld extends SceneNode {
   /**
    * Owned: setCurrentFlow disposes the previous instance when replacing it, and dispose clears
    * it.
    */
   protected Simulation currentFlow;
   private long elapsedTicks;
   /**
    * Number of EntityEditor objects in childList, kept in step by addEntity and removeEntity.
    */
   private int markerCount;
   private ObjectList childList;
   private final float[] tmpFloats;
   /**
    * Incremented at the end of each onValue; at 0 the simulation is not stepped, so the first tick
    * never reaches it.
    */
   private int updateCount;
   private PerspectiveCamera worldSystem;
   private final TransformStack renderer;

   public SentityWorld(Scene var1) {
      this(var1, 11, 0);
   }

   /**
    * Bit 1048576 gates the simulation in onValue and flag 98304 on word 2 lets updateTransform
    * run; createRootLayer runs here, before any subclass fields are initialized.
    */
   public SentityWorld(Scene scene, int type, int order) {
      super(scene, type, order);
      this.childList = new ObjectList(4, 8, new ArrayFactory());
      this.tmpFloats = new float[2];
      this.setFlagBits(1048576);
      this.updateFlags(2, 98304);
      this.setAppearance(this.createAppearance());
      this.renderer = this.createRootLayer();
   }

   /**
    * Copies only elapsedTicks from var1; the entity list, markers, camera and flow start empty.
    */
   public SentityWorld(SentityWorld var1) {
      super(var1);
      this.childList = new ObjectList(4, 8, new ArrayFactory());
      this.tmpFloats = new float[2];
      this.elapsedTicks = var1.elapsedTicks;
      this.renderer = this.createRootLayer();
   }

   public void addEntity(Object var1) {
      // Duplicates are ignored, so markerCount cannot be counted twice for one entity.
      if (!this.childList.contains(var1)) {
         this.childList.add(var1);
         if (var1 instanceof EntityEditor) {
            ++this.markerCount;
         }
      }

   }

   public boolean applyDragInput(Pointer var1, SceneNode var2, Vector3 var3, Vector3 var4) {
      // No delta means false and nothing changes; the same buffer then holds the mapped position.
      if (var1.computeDelta(this.tmpFloats)) {
         var1.mapPosition(this.tmpFloats);
         float[] var5 = this.tmpFloats;
         float var6 = var5[0];
         float var7 = var5[1];
         // Needs a camera set through setSystem, since getRenderNode is null without one.
         TransformNode var10 = this.getRenderNode();
         PerspectiveCamera var8 = var10.findLayer();
         // Depth is the render node's measured height minus its distance to var2, and it scales
         // both axes; the y delta is negated when the pointer reports isValid.
         float var9 = var10.getMeasuredHeight() - var10.measureDistance(var2);
         var6 = var8.computeFovScale(var6, var9);
         var7 = var8.computeAspectScale(var7, var9);
         var10.applyRotationMatrix(var6, var1.isValid() ? -var7 : var7, 0.0F, var4, 0, true);
         if (var3 != null) {
            var1.applyDevice(var3);
            var10.onMatrixChanged(var3);
         }

         return true;
      } else {
         return false;
      }
   }

   public Bitmap2 renderPanel(Panel var1) {
      Scene var2 = this.getRoot();
      // The scene's config value must be an ImageFactory; the bitmap is sized to the panel before
      // the panel is set up with it.
      ImageFactory var3 = (ImageFactory)var2.getSceneConfigValue();
      ByteBitmap var4 = new ByteBitmap(var3, 0);
      var4.setPixels(0, var1.getWidth(), var1.getHeight(), null);
      var1.setup(var2.getSprite(), this, var4);
      return var4;
   }

   protected TransformStack createRootLayer() {
      return this.getRoot().createLayout(16);
   }

   @Override
   public void dispose() {
      super.dispose();
      // Going through setCurrentFlow disposes the simulation before the root layer is destroyed.
      if (this.currentFlow != null) {
         this.setCurrentFlow((Simulation)null);
      }

      this.getRoot().destroyLayer();
   }

   public final int countMatching(InputNode var1, ObjectList var2) {
      ObjectList var3 = var1.getEntries();
      // With a null var2 only the entry count is returned; otherwise the entries are copied and
      // copyChildren's result returned.
      return var2 == null ? var3.count() : InputNode.copyChildren(var3, var2);
   }

   public final long getElapsedTicks() {
      return this.elapsedTicks;
   }

   @Override
   public InputNode getFirstLayer() {
      return this.getLayerAt(1);
   }

   public final MultiTouchNode getGroupNode() {
      return this.layer instanceof MultiTouchNode ? (MultiTouchNode)this.layer : null;
   }

   public final boolean hasChildren() {
      return this.childList.count() > 0;
   }

   public final boolean hasMarkers() {
      return this.markerCount > 0;
   }

   public final void refreshLayout() {
      this.updateTransform(this);
   }

   public void removeEntity(Object var1) {
      int var2 = this.childList.indexOf(var1);
      if (var2 != -1) {
         this.childList.removeIndex(var2);
         if (var1 instanceof EntityEditor) {
            --this.markerCount;
         }
      }

   }

   public void save() {
      Preconditions.throwUnimplemented("SentityWorld", "save");
   }

   public void setSystem(PerspectiveCamera var1) {
      this.worldSystem = var1;
   }

   public final String[] getTagNames(int var1, int var2) {
      ObjectList var3 = new ObjectList(16, 32);
      this.onCollect(var1, var3);
      // var2 of 1 compacts the list before conversion; the base onCollect adds nothing, giving an
      // empty array.
      if (var2 == 1) {
         var3.compact();
      }

      return StringUtils.toStringArray(var3);
   }

   public void onCollect(int var1, ObjectList var2) {
   }

   protected void resetState() {
      SentityHelper.setFlagsRecursive(this, 0, 256);
      this.updateVisibility();
      this.computeDistance(0);
   }

   public void resetGroups() {
      MultiTouchNode var1 = this.getGroupNode();
      if (var1 != null) {
         var1.clearSlots();
      }

      this.reapplyState(0);
   }

   public final TransformNode getRenderNode() {
      PerspectiveCamera var1 = this.getSystem();
      return var1 != null ? TransformNode.asTransformNode(var1) : null;
   }

   public final PerspectiveCamera getSystem() {
      return this.worldSystem;
   }

   protected int getTypeId() {
      return 1;
   }

   @Override
   public void onValue(int var1) {
      // Ticks and the child update run only while no entities are registered; the state-driven
      // passes run either way.
      if (!this.hasChildren()) {
         this.elapsedTicks += (long)var1;
      }

      // Visibility and distance use the ticks before the child update, and orientation and layout
      // run again after it so they reflect its changes.
      if (this.state != 0) {
         this.updateVisibility();
         this.computeDistance((int)this.elapsedTicks);
         this.updateOrientation(this.worldSystem);
         this.invalidate();
         this.refreshLayout();
      }

      if (!this.hasChildren()) {
         if (this.currentFlow != null && this.updateCount > 0 && this.hasFlagBit(1048576)) {
            this.currentFlow.onValue(var1);
         }

         super.onValue(var1);
      }

      if (this.state != 0) {
         this.updateOrientation(this.worldSystem);
         this.invalidate();
         this.refreshLayout();
      }

      ++this.updateCount;
   }

   protected void setCurrentFlow(Simulation var1) {
      Simulation var2 = this.currentFlow;
      // Setting the current instance again is a no-op and does not dispose it.
      if (var1 != var2) {
         if (var2 != null) {
            var2.dispose();
         }

         this.currentFlow = var1;
      }

   }

   protected void setSpriteType(int var1) {
      this.updateFlags(2, 256);
      // The first layer must be a MultiTouchNode; any of the low four bits of var1 clears its
      // override.
      MultiTouchNode var2 = (MultiTouchNode)this.getFirstLayer();
      var2.setMode(this.getTypeId());
      var2.initialize(var1);
      if ((var1 & 15) != 0) {
         var2.clearOverride();
      }

   }

   public final void updateTransform(SceneNode var1) {
      // Runs only when isFlagSet(2, 98304) holds; the stack is reset so each update starts empty,
      // and the second argument is whether bit 32768 is set.
      if (var1.isFlagSet(2, 98304)) {
         TransformStack var2 = this.renderer;
         var2.reset();
         var1.updateTransforms(var2, var1.hasAnyBit(2, 32768));
      }

   }

   public final void clearCamera() {
      this.setSystem((PerspectiveCamera)null);
   }
}
