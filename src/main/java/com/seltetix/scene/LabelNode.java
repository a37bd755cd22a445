/*
 * Lays out a two-line label on a proxied target: child 0 is scaled down to fit the width, and
 * child 1 is placed below it. computeBounds reports a box as wide as the wider child, capped at
 * 90% of the local width, with zero height. setSequence can swap child 1's text for the sequence
 * stored by onRecycle.
 */
package com.seltetix.scene;

import com.b.e.text.sequence.Sequence;
import com.app.scene.ProxyWidget;
import com.b.e.scene2.SceneBase;
import com.b.e.scene.SceneNode;
import com.b.e.q.geom.BoundingBox;
import com.zaldarel.draw.TextEntity;

public class LabelNode extends ProxyWidget
{
   /**
    * Set only by onRecycle. While it is null, setSequence leaves child 1's text alone.
    */
   private Sequence labelText;
   
   public LabelNode(SeltetixScene base,int id,int layer)
   {
      super(base,id,layer);
      setBits(2,4);
      }
   
   private float maxWidth(BoundingBox q)
   {
      return q.width()*0.9f;
      }
   
   @Override
   protected BoundingBox computeBounds(BoundingBox local,BoundingBox dest)
   {
      SceneNode target=getTarget();
      
      SceneNode textA=target.getChildAt(0);
      SceneNode textB=target.getChildAt(1);
      
      BoundingBox boxS=textA.getPickShape();
      BoundingBox boxT=textB.getPickShape();
      
      float width=0;
      // A child with no pick shape counts as zero width.
      if (boxS!=null) width=Math.max(0,boxS.width());
      if (boxT!=null) width=Math.max(width,boxT.width());

      float scale=maxWidth(local);
      
      // For example, a local width of 200 caps the width at 180, so children 150 and 250 wide give
      // bounds from -90 to 90.
      if (width>scale) width=scale;
      
      dest.minX=-width/2;
      dest.maxX=width/2;
      dest.minY=0;
      dest.maxY=0;
      dest.minZ=local.minZ;
      dest.maxZ=local.maxZ;
      
      return dest;
      }

   @Override
   public void setSequence(Sequence data)
   {
      super.setSequence(data);

      // The stored text is applied only when the new sequence's first element is non-empty.
      if (data!=null&&data.elementAt(0).length()>0&&labelText!=null)
      {
         TextEntity model=(TextEntity)getTarget().getChildAt(1);
         model.setSequence(labelText);
         }
      
      }
   
   @Override
   protected void applyClip(BoundingBox local)
   {
      SceneNode target=getTarget();
      SceneNode textA=target.getChildAt(0);
      SceneNode textB=target.getChildAt(1);
   
      BoundingBox boxS=textA.getPickShape();
      BoundingBox boxT=textB.getPickShape();

      // Starts child 1's offset at half of its negated minY.
      float offset=(boxT==null)?0:-boxT.minY*0.5f;
      
      if (boxS!=null)
      {
         float parentWidth=local.width();
         float width=boxS.width();

         if (SceneStyles.isWideScreen(getRoot().getContext())) parentWidth*=0.85f;
         
         float s=1;

         if (width>parentWidth)
         {
            // For example, a parent width of 100 and a text width of 200 give s=0.5. Wide screens
            // first cut the parent width to 85%.
            s=parentWidth/width;
            }
         // Set on every pass: a new screen's first pass has no width yet, and its scale of 0 must not stay.
         textA.getTransformForUpdate().setScale(s,s,1);
         
         // Adds child 0's scaled top to the offset, so child 1 follows the resized first line.
         offset+=boxS.maxY*s;
         }
      
      textB.getTransformForUpdate().setComponent(1,offset);
      target.invalidateTree();
      target.invalidate();
      }
   
   /**
    * Builds the target with child 0 as a plain text and child 1 as a black text using glyph node
    * 12. These are the indices the other methods read.
    */
   public SceneNode buildLabelNode()
   {
      SceneBase ac=(SceneBase)getRoot();
      SceneNode labelNode=ac.createNodeFor(2, false);
      
      TextEntity top=ac.getTextNode();
      TextEntity textB=ac.getTextNode();
      textB.setGlyphInstance(ac.getNode(12));
      textB.setColor(0,ac.getCache().getIntValue("colorBlack"));
      
      labelNode.setBits(2,128);
      
      labelNode.setChild(0,top);
      labelNode.setChild(1,textB);
      
      return labelNode;
      }
   
   public void onRecycle(Sequence seq)
   {
      labelText=seq;
      }
   
   }
