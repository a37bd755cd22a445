/*
 * Sets slot 0 to the pair (510,2) and draws the overlay menu's borders with two direction items
 * and no top text. In applyScale it places two sprites cut from sprite 0: a title fragment found
 * by (510,2) and a fixed logo region. Their size and position follow the h/w ratio of the area and
 * whether the screen counts as wide.
 */
package com.seltetix.scene;

import com.app.scene.SceneImage;
import com.app.scene.SplashScene;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.StyleArray;
import com.b.e.scene.SceneNode;
import com.app.core.pairs.PairSet;
import com.b.e.q.geom.BoundingBox2;
import com.b.e.numeric.MathUtils;
import com.zaldarel.draw.GridLayout;
import com.zaldarel.draw.ImageFragment;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.TileSprite;

public class FrameLayer extends SceneImage
{
   private static final PairSet frameSize=new PairSet(new int[] { 510,2 });

   public FrameLayer(SplashScene scene,int id2,int layer,StyleArray data)
   {
      super(scene,id2,layer,data);
      mergeSlotData(0,new PairSet(frameSize));
      }
   
   @Override
   protected SceneNode getDefaultChild()
   {
      SceneBase ac=getGameContext();
      
      Animator menu=(Animator)super.getDefaultChild();
   
      OverlayNode layerBase=(OverlayNode)menu.getMask();
      // A null top sequence gives drawLayers an empty row list, so OverlayNode removes any
      // entities from its top row.
      layerBase.drawBorders(null,ac.createDirectionItem(1953068080),ac.createDirectionItem(1953068081));
   
      return menu;
      }
   
   @Override
   protected void applyScale(SceneNode node,SceneBase ac,float w,float h)
   {
      Bitmap2 image=getSprite(0);
      
      float aspectRatio=h/w;
      boolean isWide=SceneStyles.isWideScreen(getGameState());
      // Maps the aspect ratio from 4:3 to 16:9 onto 0..1; for example, h/w=1.5 gives
      // (1.5-1.3333)/0.4444 ≈ 0.375. Ratios outside that range are clamped.
      float alpha=(aspectRatio-1.3333334f)/0.44444442f;
      
      alpha=MathUtils.clamp(alpha,0,1);
      
      // The panel uses 82.5% of the height, and every vertical placement below is measured against
      // it.
      float panelHeight=h*0.825f;
      float panelSlide=panelHeight*0.02f;
      
      // top image //
      ImageFragment fragment=ac.findSprite(510,2).getFirstFrame();
      GridLayout grid=fragment.getImage();
      TileSprite spriteA=getGameContext().getImageNode();
      BoundingBox2 rectA=new BoundingBox2();
      
      float titleWidth,titleScale,titleHeight;
      // On narrow screens the title width grows from 80% of w at 4:3 to 100% at 16:9, and its
      // height follows the fragment's Y aspect. On wide screens the height is fixed at 90% of the
      // panel and the width follows the X aspect.
      if (!isWide)
      {
         titleScale=MathUtils.lerp(0.8f,1,alpha);
         titleWidth=titleScale*w;
         titleHeight=grid.getAspectY()*titleWidth;
         }
         
      else
      {
         titleScale=0.9f;
         titleHeight=titleScale*panelHeight;
         titleWidth=grid.getAspectX()*titleHeight;
         }
      
      // Moves the title right by a share of the unused width; for example, w=1000 and
      // titleWidth=800 give 200*0.55=110 on narrow screens and 150 on wide ones.
      float xAdjust=(w-titleWidth)*(isWide?0.75f:0.55f);
      
      // The title starts 2% of the panel height below the top.
      rectA.set(xAdjust,panelSlide,xAdjust+titleWidth,titleHeight+panelSlide);
      spriteA.drawImageWithRect(image,fragment,rectA);
      node.addChild(spriteA);
      
      // second image, kept below the top image unless wide //
      float topY=isWide?0:rectA.maxY;
      
      GridLayout logoLayout=new GridLayout(950,0,1040,620,17);
      ImageFragment logoImage=new ImageFragment(logoLayout.scaled(2048,2048),logoLayout);
      
      TileSprite spriteB=getGameContext().getImageNode();
      
      BoundingBox2 rectB=new BoundingBox2();
      
      if (isWide)
      {
         // On wide screens the logo height is a quarter of the panel divided by the aspect ratio,
         // so taller areas get a smaller logo.
         titleHeight=0.25f*panelHeight/aspectRatio;
         titleWidth=logoLayout.getAspectX()*titleHeight;
         }
   
      else
      {
         titleScale=MathUtils.lerp(0.85f,0.85f,alpha);
         titleWidth=titleScale*w;
         titleHeight=logoLayout.getAspectY()*titleWidth;
         }
      
      // The logo's bottom is aligned with the panel's bottom. On narrow screens it is pushed down
      // to the title's bottom edge so the two never overlap.
      float yAdjust=panelHeight-titleHeight;
      if (yAdjust<topY&&!isWide) yAdjust=topY;
      titleWidth=titleWidth+0;
      rectB.set(0,yAdjust,titleWidth,yAdjust+titleHeight);

      spriteB.drawImageWithRect(image,logoImage,rectB);
      node.addChild(spriteB);
      }

   
   }
