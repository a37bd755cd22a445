/*
 * Builds colour animation keyframes for the splash scene's buttons and scroll bars from theme
 * properties and applies them in one EffectBatch call, together with the state ids and channelMap.
 * Button keyframes take their colours from colorTextDefault and their durations from named theme
 * values. The scroll-bar keyframes draw on colorScrollBar and colorScrollBarVisibleRegion instead.
 * alpha sets a grey fade colour with equal components, which the triple button keyframes use
 * alongside the theme colour.
 */
package com.app.scene;

import com.util.array.ObjectList;
import com.b.e.view.ColorMath;
import com.ui.sprite.anim.ChannelFactory;
import com.ui.sprite.anim.EffectBatch;
import com.ui.sprite.anim.Keyframes;
import com.b.e.props.PropertyBag;
import com.app.core.pairs.PairSet;

public abstract class MenuStyles {
   /**
    * Pairs of channel number and tag. The negative numbers are Integer.MIN_VALUE plus 0, 2, 3, 4
    * and 7, matching plain numbers used in the same array. The active, down and unused tags each
    * appear under both forms.
    */
   private static final int[] buttonChannels = new int[]{0, SplashScene.buttonUiIdTag, 2, SplashScene.buttonActionTag, Integer.MIN_VALUE, SplashScene.buttonIconFrameTag, -2147483646, SplashScene.buttonActiveFrameTag, 3, SplashScene.buttonActiveValueTag, 4, SplashScene.buttonDownValueTag, -2147483645, SplashScene.buttonActiveValueTag, -2147483644, SplashScene.buttonDownValueTag, 7, SplashScene.buttonUnusedTag, -2147483641, SplashScene.buttonUnusedTag};
   /**
    * Combined with -2 by PairSet.create into the set passed to EffectBatch.apply.
    */
   private static final int[] stateIds = new int[]{508, 510, 500, 501};
   private static final int[][] channelMap = new int[][]{buttonChannels, new int[]{0, SplashScene.titleTag}, new int[]{0, SplashScene.sceneBgIdTag, 2, SplashScene.sceneBgActionTag, 4, SplashScene.sceneBgDescTag}, new int[]{0, SplashScene.sceneVisualIdTag, 2, SplashScene.sceneVisualActionTag, 4, SplashScene.sceneVisualDescTag}};

   /**
    * Uses 0.5 as the fade alpha.
    */
   public static void applyTo(SplashScene scene) {
      applyTo(scene, 0.5F);
   }

   /**
    * The theme comes from the scene cache, which must hold every colour array and duration key the
    * keyframe builders read.
    */
   public static void applyTo(SplashScene scene, float alpha) {
      PropertyBag theme = scene.getCache();
      EffectBatch.apply(scene, PairSet.create(stateIds, -2), 17, buildKeyframes(theme, alpha), channelMap);
   }

   /**
    * Public so the button set can be reused. colorTextDefault indices 0 to 6 supply the colours,
    * and index 6 serves both the unused tag and its frame tag. Example: alpha 0.5 gives a fade
    * colour with every ARGB component at 0.5.
    */
   public static void addButtonKeyframes(ObjectList list, PropertyBag theme, float alpha) {
      int fadeColor = ColorMath.toArgb(alpha, alpha, alpha, alpha);
      list.add(ChannelFactory.createScalarKeyframes(SplashScene.buttonUiIdTag, theme.getIntAt("colorTextDefault", 0), 2));
      list.add(ChannelFactory.createSegmentKeyframes(SplashScene.buttonActionTag, theme.getIntAt("colorTextDefault", 1), 2, theme.getIntValue("buttonActiveDuration")));
      list.add(ChannelFactory.createTripleKeyframes(SplashScene.buttonIconFrameTag, fadeColor, theme.getIntAt("colorTextDefault", 2), 2, 750, 1, 1));
      list.add(ChannelFactory.createTripleKeyframes(SplashScene.buttonActiveFrameTag, fadeColor, theme.getIntAt("colorTextDefault", 3), 2, 750, 1, 1));
      list.add(ChannelFactory.createSegmentKeyframes(SplashScene.buttonActiveValueTag, theme.getIntAt("colorTextDefault", 4), 2, theme.getIntValue("activatingDuration")));
      list.add(ChannelFactory.createSegmentKeyframes(SplashScene.buttonDownValueTag, theme.getIntAt("colorTextDefault", 5), 2, theme.getIntValue("deactivatingDuration")));
      list.add(ChannelFactory.createScalarKeyframes(SplashScene.buttonUnusedTag, theme.getIntAt("colorTextDefault", 6), 2));
      list.add(ChannelFactory.createTripleKeyframes(SplashScene.buttonUnusedFrameTag, fadeColor, theme.getIntAt("colorTextDefault", 6), 2, 750, 1, 1));
   }

   /**
    * Starts from the eight button keyframes. For each of the two scroll-bar arrays it then adds
    * two constant colours and a range from index 1 to index 0 over scrollBarDeactivatingDuration.
    * The result is copied into an array of exactly 14 entries.
    */
   private static Keyframes[] buildKeyframes(PropertyBag theme, float alpha) {
      ObjectList list = new ObjectList(16, 16);
      addButtonKeyframes(list, theme, alpha);
      list.add(ChannelFactory.createScalarKeyframes(SplashScene.sceneBgIdTag, theme.getIntAt("colorScrollBar", 0), 1));
      list.add(ChannelFactory.createScalarKeyframes(SplashScene.sceneBgActionTag, theme.getIntAt("colorScrollBar", 1), 1));
      list.add(ChannelFactory.createRangeKeyframes(SplashScene.sceneBgDescTag, theme.getIntAt("colorScrollBar", 1), theme.getIntAt("colorScrollBar", 0), 1, theme.getIntValue("scrollBarDeactivatingDuration"), 1, 2));
      list.add(ChannelFactory.createScalarKeyframes(SplashScene.sceneVisualIdTag, theme.getIntAt("colorScrollBarVisibleRegion", 0), 1));
      list.add(ChannelFactory.createScalarKeyframes(SplashScene.sceneVisualActionTag, theme.getIntAt("colorScrollBarVisibleRegion", 1), 1));
      list.add(ChannelFactory.createRangeKeyframes(SplashScene.sceneVisualDescTag, theme.getIntAt("colorScrollBarVisibleRegion", 1), theme.getIntAt("colorScrollBarVisibleRegion", 0), 1, theme.getIntValue("scrollBarDeactivatingDuration"), 1, 2));
      Keyframes[] keyframes = new Keyframes[list.size()];
      list.copyTo(keyframes);
      return keyframes;
   }
}
