/*
 * Sets slot 0 to the pair (508,30), turns scrolling off and builds the share menu's buttons in
 * phases through addRow. Phase 0 adds audio options and a locale button, phase 1 adds social and
 * optional buttons, and phase 2 adds a store link, a button group and possibly subtype buttons. On
 * wide screens phase 1 falls through into phase 2. Only phase 2 returns false.
 */
package com.seltetix.scene;

import com.app.scene.ShareMenuScene;
import com.app.scene.ButtonGroupScene;
import com.app.scene.SplashScene;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.Style;
import com.b.e.scene.ChildContainer;
import com.b.e.n.text.TextBase;
import com.app.core.pairs.PairSet;
import com.b.e.engine.GameEngine;
import com.b.e.c.game.OptionsAudioHelper;

public class SocialButtonLayer extends ShareMenuScene
{
   private static final PairSet frameSize=new PairSet(new int[] { 508,30 });
   
   public SocialButtonLayer(SplashScene scene,int id,int layer,Style initialState)
   {
      super(scene,id,layer,initialState,true);
      mergeSlotData(0,new PairSet(frameSize));
      setScrollSpeed(0.0f);
      }

   @Override
   protected boolean addRow(int phase,ChildContainer arr,TextBase tb)
   {
      GameEngine gs=getGameState();
      
      switch(phase)
      {
         case 0:
            {
               OptionsAudioHelper.showAudioOptions(this,arr,null);
               addLocaleButton((SceneBase2)this,arr);
               return true;
               }

         case 1:
            {
               addSocialButtons(this,arr,isSocialEnabled());
               addOptionalButton(this,arr);
               // On narrow screens phase 1 stops here, and the remaining buttons wait for phase 2.
               if (!SceneStyles.isWideScreen(gs)) return true;
               }
            // on wide screens the remaining buttons follow in the same step

         case 2:
            {
               layoutButtons(arr,tb);
               return false;
               }

         // Phases above 2 add nothing and return true.
         default:
               return true;
               }
      }
   
   private void layoutButtons(ChildContainer arr,TextBase tb)
   {
      GameEngine session=getGameState();
      addStoreLinkButton(this,arr);

      addButtonGroup(this,arr,session,tb);

      // Subtype buttons, selected by the game screen's SETTINGS_SOCIALCLIENT_BUTTON_FLAGS value, are
      // added only when isSocialEnabled is false.
      if (!isSocialEnabled())
      {
         ButtonGroupScene.addSubtypeButtons(this,arr,tb,session.getGame().getProperties().getIntValue("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS"));}
      
      }

   }
