package com.torvirel.app;

import static org.junit.Assert.assertEquals;

import com.b.e.engine.AppScreen;
import com.b.e.engine.GameEngine;
import com.framework.android.activity.BaseActivity;
import com.torvirel.app.gl.EglTestRunner;
import com.torvirel.app.gl.ShadowEglImpl;
import com.torvirel.app.gl.ShadowGles20Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host starts PopPActivity: the activity builds the game, its game loop runs and the first
 * scene, the developer splash (screen type 565), comes up.
 */
@RunWith(EglTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h640dp-port-mdpi", shadows = {ShadowEglImpl.class, ShadowGles20Device.class})
public class PopPActivityStartTest {

    @Test
    public void startReachesTheSplashScene() throws Exception {
        ActivityController<PopPActivity> controller = Robolectric.buildActivity(PopPActivity.class).setup();
        try {
            GameEngine engine = ((BaseActivity) controller.get()).getGame();
            GameLauncher.showSurface(GameLauncher.waitForView(controller.get(), 5000));
            int shown = -1;
            for (long end = System.currentTimeMillis() + 10000; shown != 565 && System.currentTimeMillis() < end; ) {
                GameLauncher.runFor(100);
                AppScreen screen = engine.getGame().currentNode();
                shown = screen == null ? -1 : screen.getCurrentWidget().getKey();
            }
            assertEquals(565, shown);
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
