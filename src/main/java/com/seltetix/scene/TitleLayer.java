/*
 * Rate-app scene that starts with index 1 selected and takes its preferred text from the game
 * context's node 14.
 */
package com.seltetix.scene;

import com.app.scene.RateAppScene;
import com.app.scene.SplashScene;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.Style;
import com.b.e.n.text.TextBase;

public class TitleLayer extends RateAppScene
{
   public TitleLayer(SplashScene base,int id,int layer,Style initialState)
   {
      super(base,id,layer,initialState);
      setSelectedIndex(1);
      }
  
   @Override
   protected TextBase getPreferredSize()
   {
      SceneBase ac=getGameContext();
      return ac.getNode(14);
      }
   
   }
