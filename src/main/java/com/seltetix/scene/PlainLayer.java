package com.seltetix.scene;

import com.app.scene.PurchaseProductScene;
import com.app.scene.SplashScene;
import com.b.e.scene2.Style;

/**
 * Purchase product scene that starts with setActive off and applies the shared scene styling.
 */
public class PlainLayer extends PurchaseProductScene
{
   public PlainLayer(SplashScene scene,int id,int layer,Style initialState)
   {
      super(scene,id,layer,initialState);
      setActive(false);
      SceneStyles.styleScene(this);
      }

   }
