/*
 * Animator that, on clipping, measures bands at the top and bottom and fits a content child into
 * the space left between them. applyClip takes the band sizes from its groups, attribute 1613 and
 * child 8, and moves attribute 1612 to the bounds origin. It then puts child 4 under the top band,
 * shrinking it when it is too wide, and finally places child 3 below everything, sized to the
 * leftover height. Child 3 holds the base node. With flag 8388608 it is a PositionedActor that
 * accepts the node; otherwise it is a holder node with the base in slot 0. setBase, getBase and
 * getExtra all follow that same switch.
 */
package com.app.scene;

import com.b.e.view.RectUtils;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.scene.PickHelper;
import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector3;
import com.b.e.scene.SentityHelper;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.Animator;
import com.b.e.scene2.PositionedActor;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SelectionTracker;

public class ListWidget extends Animator {
   // Shared scratch vector for alignment lookups
   private static final Vector3 anchor = new Vector3();

   /**
    * The two added flags are the ones hasFlag tests in applyClip before measuring heights, so that
    * measuring is skipped unless they are cleared later.
    */
   public ListWidget(SceneBase base, int typeId, int subtypeId, int flags) {
      super(base, typeId, subtypeId);
      this.addFlags(flags | 2097152 | 4194304);
      this.getFirstLayer().initialize(15359);
   }

   @Override
   protected void applyClip(BoundingBox bounds) {
      int count = this.groupCount();
      float top = 0.0F;
      float bottom = 0.0F;

      Vector3 align;
      for(int i = 0; i < count; ++i) {
         SelectionTracker group = this.getGroup(i);
         if(group != null) {
            BoundingBox groupShape = group.getPickShape();
            if(groupShape != null) {
               // anchor is one shared static vector, so each alignment read into it is only valid
               // until the next read; it is used straight away for the transform.
               align = anchor;
               group.readUpColor(align);
               if(!this.hasFlag(2097152)) {
                  float height = groupShape.height();
                  // Groups aligned at y 0 grow the top band and those at y 1 the bottom band, each
                  // to the tallest such group rather than the sum; other alignments add nothing.
                  if(align.y == 0.0F) {
                     if(height > top) {
                        top = height;
                     }
                  } else if(align.y == 1.0F && height > bottom) {
                     bottom = height;
                  }
               }

               SentityHelper.applyTransform(group, bounds, align, null);
            }
         }
      }

      top += 0.0F;
      bottom += 0.0F;
      SceneNode attribute = this.getAttribute(1613);
      if(attribute != null) {
         int alignment = this.getArgument();
         // Unlike the groups, an attribute with alignment bit 8 adds its height to top, while bit
         // 16 only raises bottom to at least its height.
         if(!this.hasFlag(4194304)) {
            float height = attribute.getPickShape().height();
            if((alignment & 8) != 0) {
               top += height;
            } else if((alignment & 16) != 0 && height > bottom) {
               bottom = height;
            }
         }

         align = anchor;
         RectUtils.fillTransform(alignment, align);
         SentityHelper.applyTransform(attribute, bounds, align, null);
      }

      SceneNode node = this.getAttribute(1612);
      BoundingBox shape;
      if(node != null) {
         shape = node.getPickShape();
         if(shape != null) {
            // Shifts the attribute so its shape's origin lands on the bounds origin.
            node.getTransformForUpdate().setTranslation(bounds.getX() - shape.getX(), bounds.getY() - shape.getY(), 0.0F);
         }
      }

      node = this.getChildAt(8);
      if(node != null) {
         shape = node.getPickShape();
         // The shape is moved through the local transform into a pooled box. If it ends above the
         // bounds' y, its maxY can raise top; if it starts below, the distance from its minY to
         // bounds.maxY can raise bottom.
         if(shape != null && !this.isFlagSet(4194304)) {
            Transform local = node.getLocalTransform();
            BoundingBox placed = BoundingBox.obtain();
            placed.setTo(shape);
            placed.applyTransform(local);
            if(placed.maxY < bounds.getY()) {
               if(placed.maxY > top) {
                  top = placed.maxY;
               }
            } else if(placed.minY > bounds.getY()) {
               float below = bounds.maxY - placed.minY;
               if(below > bottom) {
                  bottom = below;
               }
            }
         }
      }

      float scale = 1.0F;
      SceneNode title = this.getChildAt(4);
      if(title != null) {
         BoundingBox titleShape = title.getPickShape();
         if(titleShape != null) {
            float width = bounds.width();
            float titleWidth = titleShape.width();
            Transform transform = title.getTransformForUpdate();
            // A title wider than the bounds is shrunk: repeat mode 3 scales it uniformly by
            // width/titleWidth, mode 1 scales only the x component. Example: width 200 and title
            // 400 give 0.5. Only mode 3 changes scale, so only it affects placement and band
            // height below.
            if(titleWidth > width) {
               int mode = this.getRepeat();
               if(mode == 3) {
                  scale = width / titleWidth;
                  transform.setScale2(scale);
               } else if(mode == 1) {
                  transform.setScaleComponent(0, width / titleWidth);
               }
            }

            // Offsetting by the title's own minY makes its shape start at the top band; with flag
            // 1048576 set, the title does not push the content down.
            transform.setTranslation(bounds.getX(), bounds.minY + top - titleShape.minY * scale, 0.0F);
            if(!this.isFlagSet(1048576)) {
               top += titleShape.height() * scale;
            }
         }
      }

      SceneNode content = this.getChildAt(3);
      if(content != null) {
         // The content gets the leftover height: bounds 600 high with top 80 and bottom 40 leave
         // 480.
         content.getTransformForUpdate().setTranslation(bounds.minX, bounds.minY + top, 0.0F);
         PickHelper.setSize(content, 0.0F, 0.0F, bounds.width(), bounds.height() - top - bottom);
      }

   }

   @Override
   public void setBase(SceneNode node) {
      SceneNode current = this.getChildAt(3);
      if(this.isFlagSet(8388608)) {
         PositionedActor actor;
         if(current == null) {
            actor = (PositionedActor)this.getShape().createTyped(this.getMaxCount(), this.getFlags5());
            actor.clearBits(2, 16);
            actor.setBits(2, 32);
            this.setChild(3, actor);
         } else {
            actor = (PositionedActor)current;
         }

         actor.acceptsElement(node);
      } else {
         if(current == null) {
            current = (SceneNode)this.getShape().createTyped(12);
            current.initChildren(1, false);
            current.setBits(2, 32);
            this.setChild(3, current);
         }

         current.setChild(0, node);
      }

   }

   @Override
   public SceneNode getBase() {
      SceneNode node = this.getChildAt(3);
      if(this.isFlagSet(8388608)) {
         if(node == null) {
            return null;
         } else {
            PositionedActor actor = (PositionedActor)node;
            return actor.findLayer();
         }
      } else {
         return node == null?null:node.getChildAt(0);
      }
   }

   @Override
   public PositionedActor getExtra() {
      SceneNode node = this.getChildAt(3);
      return this.isFlagSet(8388608)?(PositionedActor)node:null;
   }
}
