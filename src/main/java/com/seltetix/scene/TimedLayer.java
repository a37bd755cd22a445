/*
 * Purchase menu scene whose product list is one new group, also stored as the first container, and
 * which selects the secondary overlay's layer after a successful order.
 */
package com.seltetix.scene;

import com.app.scene.PurchaseMenuScene;
import com.app.scene.SplashScene;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.Style;
import com.b.e.scene.SceneNode;
import com.b.e.scene.ChildContainer;
import com.b.e.purchase.Order;
import com.util.array.ObjectList;

public class TimedLayer extends PurchaseMenuScene
{
   public TimedLayer(SplashScene scene,int id,int layer,Style initialState)
   {
      super(scene,id,layer,initialState,true);
      setBits(3,8);
      }
   
   @Override
   protected SceneNode createProductList(ObjectList v,ChildContainer[] groups)
   {
      SceneBase ac=getGameContext();
      SceneNode productList=ac.createNodeFor(1, false);
      // The returned node doubles as groups[0], so rows added to that container land in the list.
      groups[0]=productList;
      return productList;
      }
   
   @Override
   public void onOrderUpdate(Order order)
   {
      // The base class handles the order before the layer is selected.
      super.onOrderUpdate(order);

      // After a successful order the secondary overlay's layer is selected.
      if (order.isSucceeded())
      {
         getSecondaryOverlay().getLayer().select();
         }
      
      }
   
   }
