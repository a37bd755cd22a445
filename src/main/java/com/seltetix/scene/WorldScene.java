/*
 * Main scene that can block play behind a purchase: allowsInput returns false once the count of
 * played worlds reaches the "app_basic" product's rank. getDefaultChild builds the overlay menu
 * with the world item as its base child and stores it for onTransition. applyClip renders the
 * current wheel match into that item. onEnter activates its layer and may open options.
 */
package com.seltetix.scene;

import com.b.e.text.sequence.Sequence;
import com.app.scene.MainScene;
import com.app.scene.SplashScene;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.SelectionTracker;
import com.b.e.scene2.Style;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene.SceneNode;
import com.b.e.scene.ChildContainer;
import com.b.e.al.visitors.InputNode;
import com.b.e.n.text.TextBase;
import com.b.e.q.geom.BoundingBox;
import com.b.e.behavior.Component;
import com.app.core.pairs.PairSet;
import com.util.array.IntList;
import com.b.e.purchase.PurchaseManager;
import com.b.e.purchase.Product;
import com.b.e.c.game.GameSession;
import com.app.game.wheel.WheelMatch;

public class WorldScene extends MainScene
{
   private static final PairSet LEVEL_PAIRS=new PairSet(new int[] { 508,60 });
   
   private SelectableItem worldItem;
   
   public WorldScene(SplashScene title, int id,int layer,Style initialState)
   {
      super(title,id,layer,initialState,false);
      PairSet fp=new PairSet(16,32);
      // Slot 0 gets a new pair set with LEVEL_PAIRS appended.
      fp.addAll((IntList)LEVEL_PAIRS);
      mergeSlotData(0,fp);
      setBits(3,8);
      setBackgroundType(5);
      setExitPending(true);
      }
   
   @Override
   protected boolean allowsInput()
   {
      PurchaseManager storeInterface=getGameState().getPurchaseManager();

      if (storeInterface!=null)
      {
         // The limit applies only while this product exists, is incomplete and has a positive
         // rank. For example, a rank of 3 blocks input once three worlds have been played.
         Product p=storeInterface.getProductStore().getProduct("app_basic");
         
         if (p!=null&&!p.isComplete())
         {
            int r=p.getRank();
            
            if (r>0)
            {
               final int numPlayed=getSceneStore().getState().getState().getIntValue("NUM_GAME_WORLDS_PLAYED");
               
               // the free play limit is reached: offer the purchase instead
               if (numPlayed>=r)
               {
                  // A purchase is requested only when the manager is active, but input is blocked
                  // either way.
                  if (storeInterface.isActive()) storeInterface.requestPurchase(p,0);
                  return false;
                  }
               
               }
            
            }
         
         }
      
      return true;
      }
   
   /**
    * Builds the overlay menu around a base node holding the world item; worldItem must be set here
    * because onTransition later selects its layer.
    */
   @Override
   protected SceneNode getDefaultChild()
   {
      SceneBase ac=getGameContext();
      Animator contextMenu=lookupOverlayMenu();
      SceneNode baseNode=ac.createNodeFor(1, false);
   
      SelectableItem world=setGlyphInstance((TextBase)null);
      
      baseNode.addChild(world);
      contextMenu.setBase(baseNode);
      
      worldItem=world;
      
      OverlayNode layerBase=(OverlayNode)contextMenu.getMask();
      // Like FrameLayer, this passes a null top sequence, so the overlay's top row is left empty.
      layerBase.drawBorders(null,ac.createDirectionItem(1835955248),ac.createDirectionItem(1835955249));

      addMainButtons(contextMenu);
      contextMenu.addFlags(2097152);

      return contextMenu;
      }
   
   @Override
   protected SelectableItem createSelectableItem(int index,Sequence s)
   {
      // Child items start disabled; their layer stays enabled but not selectable, and takes key
      // events only (mask 15).
      SelectableItem item=super.createSelectableItem(index,s);
      item.setEnabled(false);
      InputNode i=item.getLayer();
      i.setEnabled(true);
      i.setSelectable(false);
      i.initialize(15);
      return item;
      }

   /**
    * Adds nothing, so the menu gets no first button.
    */
   @Override
   protected void addFirstButton(ChildContainer buttons,TextBase tb)
   {
      }
   
   @Override
   public void onTransition(Component source,int event,int value)
   {
      super.onTransition(source,event,value);
      
      // Only transitions from other SceneBase2 components are handled, and only value 0 acts.
      if (source instanceof SceneBase2&&source!=this)
      {
         switch(value)
         {
            // Value 0 selects the world item's layer again; this assumes getDefaultChild has
            // already run, otherwise worldItem is null.
            case 0:
                  worldItem.getLayer().select();
                  break;
                  }
               
            }
         }
   
   @Override
   protected void addMainButtons(Animator contextMenu)
   {
      super.addMainButtons(contextMenu);
      SelectionTracker mainLayer=contextMenu.getGroup(0);
      SelectionTracker bottomLayer=contextMenu.getGroup(1);
   
      SceneBase ac=getGameContext();
      TextBase tb1=ac.getNode(9);
      mainLayer.addItem(removeBehavior(tb1));
      
      SelectableItem s=ac.createItem(30,tb1,this);
      // createItem may return null, in which case no bottom button is added.
      if (s!=null) bottomLayer.addItem(s);
      
      PurchaseManager interface1=getGameState().getPurchaseManager();

      // A restore button is added only when a purchase manager exists, is active and supports
      // restore.
      if (interface1!=null&&interface1.isActive()&&interface1.supportsRestore())
      {
         bottomLayer.addItem(createDrawable(60));
         }
      
      }

   @Override
   protected void applyClip(BoundingBox newSize)
   {
      super.applyClip(newSize);
      // The base's first child is the world item added in getDefaultChild.
      SceneNode view=createMenu().getBase().getChildAt(0);
      
      WheelMatch g=(WheelMatch)((GameSession)getSceneStore().getState()).getLevel().getTask();
      SceneStyles.renderView(view,g,g.getWheelNode());
      
      // Wide matches shrink the world view to 75%.
      if (g.isWide())
      {
          view.getTransformForUpdate().setScale2(0.75f);
          }
      
   }
   
   /**
    * Adds nothing, so no settings buttons appear.
    */
   @Override
   protected void addSettingsButtons(ChildContainer buttons,TextBase alignment)
   {
      }
   
   /**
    * Reads the base's first child on each call instead of using the worldItem field.
    */
   protected SelectableItem getWorldItem()
   {
      return (SelectableItem)createMenu().getBase().getChildAt(0);
      }
   
   @Override
   public void onEnter()
   {
      super.onEnter();
   
      // The world item's layer is activated before the options check.
      getWorldItem().getLayer().activate2();
      
      // Only when the last screen left was scene 539 are options opened on entry, and only when
      // allowsInput permits, which may instead trigger a purchase request.
      if (getSceneStore().getLastEventType()==539)
      {
         if (allowsInput()) openOptionsScene();
         }
      
      }
   
   }
