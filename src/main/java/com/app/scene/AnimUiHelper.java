/*
 * Registers one TypeEffect per event key on a splash scene. Each key in eventKeys is paired with
 * the frame table at the same position in animData, so the two arrays must keep the same length
 * and order.
 */
package com.app.scene;

import com.b.e.view.SceneContainer;
import com.ui.sprite.anim.TypeEffect;
import com.b.e.n.scene.NodeFactory;

public abstract class AnimUiHelper
{
    /**
     * Adds one effect per key. The third constructor argument is 9 when node is a NodeFactory and
     * 3 otherwise, and -2 is passed for every effect.
     */
    public static void addAnimations(SplashScene scene, SceneContainer node)
    {
        for(int index = 0; index < eventKeys.length; index++)
        {
            TypeEffect            effect    = new TypeEffect(eventKeys[index], -2, (node instanceof NodeFactory) ? 9 : 3, "anim_ui", animData[index]);

            scene.addDrawable(effect);
        }
    }

    private final static int[] eventKeys =
    {
            508,
            510
    };

    // pairs of state and animation; the sign bit marks the reverse transition
    private final static int[] animFrames =
    {
            0, SplashScene.ANIM_IN,
            2, SplashScene.ANIM_FOCUS_IN,
            Integer.MIN_VALUE, SplashScene.ANIM_OUT,
            -2147483646, SplashScene.ANIM_FOCUS_OUT,
            3, SplashScene.ANIM_PRESSED,
            4, SplashScene.ANIM_DISABLED,
            -2147483645, SplashScene.ANIM_PRESSED,
            -2147483644, SplashScene.ANIM_DISABLED,
    };

    /**
     * Row 0 (key 508) uses the full transition table, while row 1 (key 510) maps only state 0 to
     * the static animation.
     */
    private final static int[][] animData =
    {
            animFrames,
            new int[]{
                    0, SplashScene.ANIM_STATIC,
            },
    };
}
