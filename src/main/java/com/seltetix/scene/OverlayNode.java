/*
 * Holds four child slots: 0 is a pair of background rectangles, 1 is a row of text entities, 2 is
 * a single text, and 3 is a text that can be paired with a camera group. drawBorders, drawFrame
 * and drawLayers all funnel into drawContent, which fills the slots and sets flags. applyClip then
 * positions and scales the slots inside the bounds. Flag 0x400000 picks the background color in
 * refreshColors, flag 0x100000 pulses slot 2 in onEvent, and the two fonts made in the constructor
 * are disposed in onRelease.
 */
package com.seltetix.scene;

import com.b.e.text.sequence.Sequence;
import com.b.e.scene.SceneNode;
import com.app.engine.node.layout.WidgetUtils;
import com.b.e.scene2.SceneBase;
import com.b.e.props.PropertyBag;
import com.b.e.view.ColorLayer;
import com.b.e.n.text.TextBase;
import com.zaldarel.draw.OutlineSprite;
import com.zaldarel.draw.TextEntity;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.BoundingBox2;
import com.b.e.q.scene.PickHelper;
import com.game.engine.math.vector.Vector3;
import com.b.e.q.transform2.Transform;
import com.util.array.IntList;
import com.util.array.ObjectList;
import com.app.game.wheel.WheelGame;

public class OverlayNode extends SceneNode
{
   /**
    * Built on the first draw that sets flag 0x200000, then reused.
    */
   private SceneNode cachedOverlay;
   /**
    * Pool of top-row text entities, filled once in the constructor.
    */
   private ObjectList topLayerBoxes=new ObjectList(2,4);
   /**
    * Reused by drawLayers to hold its top-left sequence; cleared on every call.
    */
   private ObjectList bottomLayerBoxes=new ObjectList(2,4);
   /**
    * Frame indices kept parallel to the sequences in bottomLayerBoxes.
    */
   private IntList layerSlots=new IntList(2,4);
   private int blackColorId;
   private TextEntity topOverlayNode;
   private TextEntity overlayTopNode;
   private TextBase leftPanel;
   private TextBase rightPanel;
   
   public OverlayNode(SceneBase ac,int id,int layer)
   {
      super(ac,id,layer);
      setBits(2,4);
      initChildren(4,true);
      
      PropertyBag colors=ac.getCache();
   
      OutlineSprite layerA=ac.getRectRoot();
      OutlineSprite layerB=ac.getRectRoot();
      layerA.setColor(0,-1);
      layerB.setColor(0,colors.getIntValue("colorOverlay"));
      SceneNode layerNode=ac.createNodeFor(2, false);
      layerNode.addChild(layerA);
      layerNode.addChild(layerB);
      layerNode.setBits(2,16);
      setChild(0,layerNode);
         
      blackColorId=colors.getIntValue("colorBlack");
         
      // The pool of top-row text entities is filled to the list's capacity; updateLayers takes
      // missing entities from it.
      int _dim=topLayerBoxes.capacity();
      for (int j=0;j<_dim;j++)
      {
         TextEntity entity=ac.getTextNode();
         entity.setBits(3,16);
         entity.setColor(0,blackColorId);
         topLayerBoxes.add(entity);
         }
      
      SceneNode horizontalLayout=ac.createNodeAt(0,2,true);
      horizontalLayout.setBits(2,128);
      setChild(1,horizontalLayout);
         
      topOverlayNode=ac.getTextNode();
      topOverlayNode.setBits(3,16);
   
      overlayTopNode=ac.getTextNode();
      overlayTopNode.setBits(3,16);
      overlayTopNode.setColor(0,colors.getIntValue("colorOverlayTop"));
   
      SceneNode topOverlayGroup=ac.createNodeFor(2, false);
      topOverlayGroup.setBits(2,128);
      setChild(3,topOverlayGroup);
      
      refreshColors();
         
      // Wide screens shrink both fonts to 66%; for example, the left font goes from 81.92 to about
      // 54.07.
      float mod=SceneStyles.isWideScreen(ac.getContext())?0.66f:1;
   
      leftPanel=SceneStyles.resizeFont(ac,ac.getNode(4),81.92f*mod);
      rightPanel=SceneStyles.resizeFont(ac,ac.getNode(2),mod*133.12f);
      }
   
   // reuses the existing entities, takes missing ones from the pool and drops the surplus
   private void updateLayers(int index,ObjectList overlays,ObjectList layout,IntList mult,IntList secondaryColors,TextBase atlasd)
   {
      // Row children are matched to layout entries by index, and pool entry j fills a missing
      // child j. A null layout counts as size 0, so the whole row is removed.
      SceneNode layer=getChildAt(index);
         
      int index2=layer.getChildCount();
      int newSize=(layout!=null)?layout.count():0;
         
      for (int j=0;j<newSize;j++)
      {
         TextEntity entity;
         if (j<index2) entity=(TextEntity)layer.getChildAt(j);
         else entity=null;
   
         if (entity==null)
         {
            entity=(TextEntity)overlays.get(j);
            layer.addChild(entity);
            }
         
         Sequence sequence3=(Sequence)layout.get(j);
         // Text is re-laid only when the sequence object changes; the frame index and color are
         // set on every pass.
         if (entity.getSequence()!=sequence3) entity.setTextFontAndWidth(sequence3,atlasd,36);
         entity.setFrameIndex(mult.get(j));
         
         // Without secondary colors, every entity in the row is black.
         int overlay3Color=(secondaryColors!=null)?secondaryColors.get(j):blackColorId;
         entity.setColor(0,overlay3Color);
         }
               
      // Removes the surplus from the end backward so the lower indices stay valid while removing.
      for (int j=index2-1;j>=newSize;j--) layer.removeChildAt(j);
      }
   
   /**
    * Moves the node to (targetX,y) and shrinks it uniformly to at most minSize wide; for example,
    * w=300 with minSize=180 gives a scale of 0.6. A null node or pick shape leaves it untouched.
    */
   private void fitOverlay(SceneNode topOverlayNode,float targetX,float y,float minSize)
   {
      if (topOverlayNode!=null)
      {
         Transform m=topOverlayNode.getTransformForUpdate();
         BoundingBox model=topOverlayNode.getPickShape();
   
         if (model!=null)
         {
            float w=model.width();
      
            m.setTranslation(targetX,y,0);
         
            if (w>minSize)
            {
               float scalar=minSize/w;
               m.setScale(scalar,scalar,1);
               }

            else m.setUniformScale(1);
            }
         
         }
         
      }

   /**
    * An empty slot receives the given entity; an occupied slot keeps its current entity, which is
    * updated instead.
    */
   private void setLayerNode(TextEntity entity,int layer,Sequence overlay1,int result1,TextBase atlas)
   {
      TextEntity overlay2=(TextEntity)getChildAt(layer);
   
      if (overlay2==null) setChild(layer,entity);
      else entity=overlay2;
   
      if (entity.getSequence()!=overlay1) entity.setTextFontAndWidth(overlay1,atlas,36);
      entity.setFrameIndex(result1);
      }
   
   protected final SeltetixScene getOwner()
   {
      return (SeltetixScene)getRoot();
      }
   
   /**
    * Builds the game's node of kind camera, fits it to scale multiplied by the scene scale, and
    * wraps it in a new group.
    */
   protected SceneNode createOverlayGroup(int camera,float scale)
   {
      SeltetixScene scene=(SeltetixScene)getRoot();
      WheelGame gs=(WheelGame)scene.createLayoutRoot();
      SceneNode camera2=(SceneNode)gs.createTyped(camera);
   
      SceneNode group=scene.createNodeFor(1, false);
      // The requested scale is multiplied by the scene's factor; for example, 0.7 with a factor of
      // 2 gives 1.4.
      scale*=scene.getScaleFactor();
      scene.applyScaleTo(camera2,scale);
   
      group.setBits(2,128);
      group.addChild(camera2);
      group.invalidate();
      return group;
      }
   
   @Override
   protected BoundingBox computeBounds(BoundingBox q,BoundingBox orientation)
   {
      orientation.setLerped(q,0,0.825f,0,1,1,1);
      return orientation;
      }

   /**
    * A null topLeft leaves the list empty, which clears the top row rather than skipping it.
    */
   public final void drawLayers(Sequence topLeft,
                                int frame1,
                                Sequence topRight,
                                int frame2,
                                Sequence bottom,
                                int frame3,
                                int flags)
   {
      bottomLayerBoxes.clear();
      layerSlots.clear();
      
      if (topLeft!=null)
      {
         bottomLayerBoxes.add(topLeft);
         layerSlots.add(frame1);
         }
      
      drawContent(bottomLayerBoxes,layerSlots,null,topRight,frame2,bottom,frame3,flags);
      }

   public final void drawBorders(Sequence top,Sequence bottomLeft,Sequence bottomRight)
   {
      // Draws with no flags, so drawContent clears flags 0x100000, 0x200000 and 0x400000.
      drawFrame(top,bottomLeft,bottomRight,0);
      }

   public final void drawFrame(Sequence top,Sequence bottomLeft,Sequence bottomRight,int flags)
   {
      drawLayers(top,0,bottomLeft,0,bottomRight,0,flags);
      }

   public void drawContent(ObjectList boxes1,
                                IntList frames1,
                                IntList btw2,
                                Sequence leader0,
                                int frame0,
                                Sequence leader1,
                                int frame1,
                                int flags)
   {
      // drop the three flags 0x100000, 0x200000 and 0x400000 before applying the new ones
      removeFlags(7340032);
      addFlags(flags);
      getOwner();
      
      TextBase leftFont=leftPanel;
      TextBase rightFont=rightPanel;
   
      final int group1=1;
      // Slot 1 holds the top row and takes its entities from topLayerBoxes.
      updateLayers(group1,topLayerBoxes,boxes1,frames1,btw2,leftFont);
         
      if (boxes1!=null)
      {
         SceneNode topLayer=getChildAt(group1);
         topLayer.invalidate();
   
         // The gap between row entries is twice the width of a space in the left font.
         float spacing=leftFont.measureChar(' ')*2.0f;
   
         WidgetUtils.layoutRow(topLayer.getChildren(),Vector3.ZERO,0,Float.NEGATIVE_INFINITY,spacing,
                               new Vector3(0.5f,0.5f,0.0f),Float.NEGATIVE_INFINITY,
                               0);
               
         topLayer.invalidateTree();
         }

      int q3;
      SceneNode fade;

      if (leader0!=null)
      {
         // A null leader0 leaves slot 2 as it was instead of clearing it. The same holds for
         // leader1 and slot 3 below.
         setLayerNode(topOverlayNode,2,leader0,frame0,rightFont);
         }
      
      if (leader1!=null)
      {
         fade=getChildAt(3);
         q3=0;

         TextEntity overlayNode=(TextEntity)fade.getChildAt(0);
                           
         if (overlayNode==null)
         {
            overlayNode=overlayTopNode;
            fade.setChild(q3,overlayNode);
            }
            
         if (overlayNode.getSequence()!=leader1)
         {
            overlayNode.setTextFontAndWidth(leader1,leftFont,12);
            }

         overlayNode.setFrameIndex(frame1);
                     
         // With flag 0x200000 the text is shifted right by bw, which is 1.35 times half the camera
         // group's width; for example, a width of 40 gives 27. The camera group is placed bw left
         // of the text's measured left edge and lowered by a quarter of the height difference.
         if (hasFlag(2097152))
         {
            overlayNode.invalidate();

            if (cachedOverlay==null)
            {
               cachedOverlay=createOverlayGroup(2009,0.7f);
               }

            SceneNode textA=overlayNode;
            SceneNode textB=cachedOverlay;

            BoundingBox shapeA=textA.getPickShape();
            BoundingBox shapeB=textB.getPickShape();
            float bw=(shapeB.width()*1.35f)/2.0f;

            textA.getTransformForUpdate().setTranslation(bw,0,0);
            textB.getTransformForUpdate().setTranslation(shapeA.minX-shapeB.minX-bw,
                                                         shapeA.getY()+(shapeA.height()-shapeB.height())*0.25f,0);

            // The camera group is inserted only when the slot is empty, so it is never replaced.
            if (fade.getChildAt(group1)==null) fade.setChild(group1,cachedOverlay);
            }
            
         else
         {
            overlayNode.getTransformForUpdate().setTranslation(0,0,0);
            SceneNode cam=null;
            // Without the flag, the text is centered again and the camera group is removed.
            fade.setChild(group1,cam);
            }
         }
      
      // Runs after the flags change so that a new 0x400000 setting picks the matching color.
      refreshColors();
      }
   
   @Override
   protected void applyClip(BoundingBox local)
   {
      OverlayNode overlay=this;
           
      SceneNode layerNode=overlay.getChildAt(0);
      BoundingBox viewSpace=layerNode.getPickShape();
               
      // The text slots share the local box's X, and their width is capped at 90% of the background
      // group's width.
      float label1X=local.getX();
      float scale1=viewSpace.width()*0.9f;
               
      SceneNode bg=layerNode.getChildAt(0);
      SceneNode fg=layerNode.getChildAt(1);
      SceneNode frames=overlay.getChildAt(1);
         
      // The top quarter of the box becomes the first rectangle's shape and centers the text row.
      // The remaining three quarters become the second rectangle's shape.
      float top1=local.lerpY(0.25f);
      BoundingBox2 topSpace=BoundingBox2.obtain();
      topSpace.set(local.minX,local.minY,local.maxX,top1);
      PickHelper.addShape(bg,topSpace);
         
      if (frames!=null) fitOverlay(frames,topSpace.lerpX(0.5f),topSpace.lerpY(0.5f),scale1);
         
      topSpace.set(local.minX,top1,local.maxX,local.maxY);
      PickHelper.addShape(fg,topSpace);
               
      // The same pooled box served both halves and is released only after both addShape calls.
      BoundingBox2.releasePool();
               
      SceneNode textA=overlay.getChildAt(2);
      SceneNode textB=overlay.getChildAt(3);
               
      // Slots 2 and 3 sit at 51.25% and 66.25% of the background group's height.
      fitOverlay(textA,label1X,viewSpace.lerpY(0.5125f),scale1);
      fitOverlay(textB,label1X,viewSpace.lerpY(0.6625f),scale1);
      }
   
   protected void refreshColors()
   {
      OverlayNode layerBase=this;
      ColorLayer model;
      PropertyBag properties;
   
      SceneNode layerNode=layerBase.getChildAt(0);
   
      model=(ColorLayer)layerNode.getChildAt(0);
   
      String name;
   
      if (hasFlag(4194304))
      {
         properties=getOwner().getCache();
         name="colorOverlayTopAlternate";
         }
   
      else
      {
         properties=getOwner().getCache();
         name="colorOverlayTop";
         }
   
      // Only the first background rectangle changes color; the second keeps colorOverlay from the
      // constructor.
      model.setColor(0,properties.getIntValue(name));
      }
   
   @Override
   protected void onEvent(int time)
   {
      super.onEvent(time);
      
      ColorLayer layer=(ColorLayer)getChildAt(2);
   
      // With flag 0x100000, slot 2 pulses over the elapsed time between -1 and colorOverlay.
      if (layer!=null&&hasFlag(1048576))
      {
         ColorLayer overlay1=layer;
         SceneBase ac=(SceneBase)getRoot();
         SceneStyles.pulseColor(overlay1,getElapsed(),-1,ac.getCache().getIntValue("colorOverlay"));
         }
      }
   
   @Override
   protected void onRelease()
   {
      super.onRelease();
      // These fonts came from resizeFont in the constructor.
      leftPanel.dispose();
      rightPanel.dispose();
      }
   
   }
