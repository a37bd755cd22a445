package com.seltetix.scene;

import com.app.scene.MoreGamesScene;
import com.app.scene.SplashScene;
import com.b.e.scene2.Style;
import com.b.e.scene2.Animator;
import com.b.e.scene.SceneNode;

/**
 * More-games scene that lays out and fills its overlay menu when the default child is built.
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
      // Layout must be set up before the overlay menu is obtained and filled.
      setupLayout();
      
      Animator menu=obtainOverlayMenu();

      populateMenu(menu);

      return menu;
      }
   
   }
