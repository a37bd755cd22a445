/*
 * A sprite entity that hands its geometry, texture-coordinate shifts, clip volumes, drawing,
 * picking and activation to a QuadBatch it holds. The factory constructor builds that batch and
 * its render state from the same flags, and the copy constructor copies the source node's batch.
 * addSegment writes quads and grows the bounds rectangle. drawTileRegion then shifts texture
 * coordinates when the frame changes and remaps the geometry when the target rectangle changes.
 * The bounds, currentFrame and stepCount fields carry state between these calls, and setIndex and
 * reset clear the first two.
 */
package com.app.engine.scene.nodes.render;

import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.BoundingBox2;
import com.b.e.q.geom.Ray3D;
import com.b.e.q.scene.PickHelper;
import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector3;
import com.b.e.view.Graphics;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.GridLayout;
import com.zaldarel.draw.AbstractSpriteEntity;
import com.b.e.n.d.render.QuadBatch;
import com.b.e.n.d.render.RenderFlags;
import com.b.e.n.scene.AbstractComponent;
import com.b.e.n.scene.HasComponent;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.Renderer3D;
import com.core.util.ValueSink;
import com.b.e.scene.SentityWorld;

/**
 * A rendered node whose geometry, texture state and picking are handled by a QuadBatch delegate that it
 * owns; replacing or releasing the node disposes that delegate.
 */
public class SceneNode extends AbstractSpriteEntity implements HasComponent {
   private static final BoundingBox2 tmpVecA = new BoundingBox2();
   private static final BoundingBox2 tmpVecB = new BoundingBox2();
   /**
    * Target of every geometry, texture, clip, draw and pick call in this class; getComponent
    * exposes it for canAdopt comparisons.
    */
   private QuadBatch delegate;
   /**
    * Counts drawTileRegion calls; zero marks the first call. reset2 does not clear it, and a copy
    * starts again at zero because the field is not copied.
    */
   private int stepCount;

   public SceneNode(SceneNode other) {
      super(other);
      // The delegate field is still null here, so setDelegate has nothing to dispose.
      this.setDelegate((QuadBatch)other.delegate.copy());
   }

   public SceneNode(NodeFactory factory, int flags) {
      super(factory, flags);
      this.setDelegate(factory.createGroup(0, RenderFlags.toOffsetFlags(flags, false)));
      this.delegate.setRenderState(factory.createStateBlock(flags));
      // Bounds start out empty, so computeBounds returns null until addSegment or drawTileRegion has
      // included at least one point.
      this.bounds.reset();
      this.setBits(3, 14);
      // Bit 64 of the constructor flags decides picking; setSelectable stores its inverse as state
      // bit 256 of group 2, which renderSelf tests.
      this.setSelectable((flags & 64) != 0);
   }

   /**
    * Clears the frame and bounds state shared by setIndex and reset, so the next drawTileRegion runs
    * again from an empty rectangle.
    */
   private void reset2() {
      this.currentFrame = 0;
      this.bounds.reset();
      this.invalidate();
      this.setBits(3, 2);
   }

   @Override
   protected BoundingBox computeBounds(BoundingBox current, BoundingBox result) {
      // reset2 and reset empty the bounds again, so this returns null after either one until new
      // points arrive.
      return !this.bounds.isValid()?null:super.computeBounds(current, result);
   }

   @Override
   public final void addSegment(int x0, int y0, float u0, float v0, float x1, float y1, float u1, float v1, float x2, float y2, float u2, float v2) {
      // The three corners go to the batch, then each corner widens the bounds so computeBounds
      // sees the new geometry.
      this.delegate.setQuad(x0, y0, u0, v0, x1, y1, u1, v1, x2, y2, u2, v2);
      this.bounds.expandTo(x0, y0);
      this.bounds.expandTo(x1, y1);
      this.bounds.expandTo(x2, y2);
   }

   @Override
   public void drawTileRegion(int frame, int delay, float left, float top, float right, float bottom, float extraX, float extraY) {
      GridLayout layout = this.getLayout();
      boolean first = this.stepCount == 0;
      int fromFrame = 0;
      // When the frame is unchanged after the first call, only the tile index, counter and frame
      // below are updated.
      if(layout != null && (frame != this.currentFrame || first)) {
         int base = this.getStartIndex();
         // On the first call the shift is measured from cell 0, not from the start index; later
         // calls measure from the previous frame. Example: start index 4, previous frame 1, new
         // frame 3 moves from cell 5 to cell 7.
         if(!first) {
            fromFrame = this.currentFrame + base;
         }

         int toFrame = base + frame;
         Bitmap2 image = this.getImage();
         float fromU = layout.getCellLeft(fromFrame);
         float fromV = layout.getCellTop(fromFrame);
         float toU = layout.getCellLeft(toFrame);
         float toV = layout.getCellTop(toFrame);
         float deltaU = toU - fromU;
         float deltaV = toV - fromV;
         // Shift the texture coordinates from the previous frame to the new one
         if(deltaU != 0.0F || deltaV != 0.0F) {
            // When the reverse flag is 1 the cell offsets are divided by the image size, so a
            // 32-pixel step on a 256-wide image becomes 0.125.
            if(layout.getReverseFlag() == 1) {
               deltaU = deltaU / (float)image.getWidth();
               deltaV = deltaV / (float)image.getHeight();
            }

            this.delegate.translate(deltaU, deltaV);
         }

         // Skipped on the first call, so the bounds built by addSegment stay as they are. Later,
         // the batch maps the old rectangle onto the new one and the bounds become exactly the two
         // new corners.
         if(!first && !this.bounds.equalsRect(left, top, right, bottom)) {
            BoundingBox2 oldRect = BoundingBox2.obtain();
            BoundingBox2 newRect = BoundingBox2.obtain();
            oldRect.copyFrom(this.bounds);
            newRect.set(left, top, right, bottom);
            this.delegate.transform(oldRect, newRect);
            this.bounds.reset();
            this.bounds.expandTo(left, top);
            this.bounds.expandTo(right, bottom);
            // These release the two boxes taken from the pool just above; both calls must stay
            // balanced with it.
            BoundingBox2.releasePool();
            BoundingBox2.releasePool();
         }
      }

      this.setTileIndex(delay);
      ++this.stepCount;
      // The frame is narrowed to short, so values outside the short range wrap before the next
      // comparison.
      this.currentFrame = (short)frame;
   }

   @Override
   public void applyToChildren(SentityWorld world) {
      super.applyToChildren(world);
      QuadBatch target = this.delegate;
      boolean active;
      // A null world always deactivates the batch; otherwise flag 1024 decides. setEnabled also
      // sets this, and whichever runs last wins.
      if(world != null && this.hasAnyFlag(1024)) {
         active = true;
      } else {
         active = false;
      }

      target.setActive(active);
   }

   @Override
   protected void setImage(Bitmap2 image) {
      super.setImage(image);
      // The batch takes the image as its context, and bits (3,2) are set as reset2 sets them.
      this.delegate.setContext(image);
      this.setBits(3, 2);
   }

   @Override
   public void setSource(Bitmap2 image, int x, int y) {
      super.setSource(image, x, y);
      if(image != null) {
         // The texture transform of the first material moves the texture to the image origin.
         this.delegate.getRenderState().getMaterial(0).getMaterial().setTranslation(x, y, 0.0F);
      }

   }

   protected void setDelegate(QuadBatch newDelegate) {
      QuadBatch previous;
      // The old batch is disposed before the new one is stored, so the node holds only one live
      // batch.
      if((previous = this.delegate) != null) {
         previous.dispose();
      }

      this.delegate = newDelegate;
   }

   @Override
   public void draw(Graphics graphics, Transform transform, int mask) {
      Renderer3D renderer;
      (renderer = (Renderer3D)graphics).setColorMixed(this.getMixedColor(), mask);
      this.delegate.render(renderer, transform, mask);
   }

   @Override
   protected void applyClip(BoundingBox volume) {
      // Clipping is skipped only when bit (2,4) is set and the mode is 0.
      if(!this.hasAnyBit(2, 4) || this.getMode() != 0) {
         this.delegate.transform(volume);
      }
   }

   @Override
   public void renderSelf(Ray3D ray, float distance, ValueSink results) {
      // With state bit 256 set, the entity is reported at the caller's distance without a ray
      // test. Otherwise the batch intersects the ray, and Float.MAX_VALUE means no hit.
      if(this.hasAnyBit(2, 256)) {
         PickHelper.renderEntity(this, Vector3.ORIGIN, distance, results, 0);
      } else {
         float hitDistance;
         if((hitDistance = this.delegate.intersect(ray)) != Float.MAX_VALUE) {
            PickHelper.renderEntity(this, Vector3.ORIGIN, hitDistance, results, 0);
         }
      }

   }

   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      this.delegate.setActive(enabled);
   }

   @Override
   public final AbstractComponent getComponent() {
      return this.delegate;
   }

   protected void setSelectable(boolean selectable) {
      this.setStateBit(2, 256, !selectable);
   }

   @Override
   public boolean canAdopt(com.b.e.scene.SceneNode other) {
      if(!super.canAdopt(other)) {
         return false;
      } else {
         // Adoption needs the base check, a HasComponent peer, and a matching component according
         // to AbstractComponent.sameComponent.
         if(other instanceof HasComponent) {
            if(!AbstractComponent.sameComponent(this, (HasComponent)other)) {
               return false;
            }

            return true;
         }

         return false;
      }
   }

   @Override
   public void setLanguage(String language) {
      super.setLanguage(language);
   }

   @Override
   protected void onRelease() {
      super.onRelease();
      this.delegate.dispose();
   }

   @Override
   public void setIndex(int index) {
      super.setIndex(index);
      // Integer halving rounds up: index 0 gives level 0, 1 and 2 give 1, and 3 gives 2.
      this.delegate.setLevel((index + 1) / 2);
      this.reset2();
   }

   @Override
   public void reset() {
      super.reset();
      // The batch is reset before reset2 clears the frame and bounds.
      this.delegate.reset();
      this.reset2();
   }

   @Override
   public Object copy() {
      return new SceneNode(this);
   }
}
