package com.seltetix.scene;

import com.app.scene.MoreGamesScene;
import com.app.scene.SplashScene;
import com.b.e.scene2.Style;
import com.b.e.scene2.Animator;
import com.b.e.scene.SceneNode;

/**
 * More-games scene that builds its pages and fills its overlay menu when the default child is
 * built.
 */
public class BackgroundLayer extends MoreGamesScene
{
   public BackgroundLayer(SplashScene scene,int id,int layer,Style initialState)
   {
      super(scene,id,layer,initialState);
      SceneStyles.styleScene(this);
      } 
   
   @Override
   protected SceneNode getDefaultChild()
   {
      // The pages must exist before the overlay menu is obtained and filled.
      createPages();
      
      Animator menu=obtainOverlayMenu();

      populate(menu);

      return menu;
      }
   
   }
