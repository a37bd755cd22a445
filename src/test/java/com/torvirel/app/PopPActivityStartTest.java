package com.torvirel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.b.e.engine.AppScreen;
import com.b.e.engine.GameEngine;
import com.b.e.scene.SentityWorldView;
import com.app.scene.AdvertPrivacyScene;
import com.app.game.wheel.WheelMatch;
import com.b.e.c.game.GameSession;
import com.game.level.GameWorld;
import com.app.scene.SceneOverlayController;
import com.game.platform.view.canvas.GameSurfaceView;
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
 * scene, the developer splash (screen type 565), comes up; taps move on through the title (566) to
 * the main menu (521).
 */
@RunWith(EglTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h640dp-port-mdpi", shadows = {ShadowEglImpl.class, ShadowGles20Device.class})
public class PopPActivityStartTest {

    private static int waitForScreen(GameEngine engine, int type, long ms) throws InterruptedException {
        int shown = -1;
        for (long end = System.currentTimeMillis() + ms; shown != type && System.currentTimeMillis() < end; ) {
            GameLauncher.runFor(100);
            AppScreen screen = engine.getGame().currentNode();
            shown = screen == null ? -1 : screen.getCurrentWidget().getKey();
        }
        return shown;
    }

    @Test
    public void startReachesTheSplashScene() throws Exception {
        ActivityController<PopPActivity> controller = Robolectric.buildActivity(PopPActivity.class).setup();
        try {
            GameEngine engine = ((BaseActivity) controller.get()).getGame();
            GameLauncher.showSurface(GameLauncher.waitForView(controller.get(), 5000));
            assertEquals(565, waitForScreen(engine, 565, 10000));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void tapsMoveThroughTheTitleToTheMainMenu() throws Exception {
        ActivityController<PopPActivity> controller = Robolectric.buildActivity(PopPActivity.class).setup();
        try {
            GameEngine engine = ((BaseActivity) controller.get()).getGame();
            GameSurfaceView view = GameLauncher.waitForView(controller.get(), 5000);
            GameLauncher.showSurface(view);
            assertEquals(565, waitForScreen(engine, 565, 10000));
            String[] tap = {"tap", "240", "320"};
            GameLauncher.play(controller.get(), view, tap);
            assertEquals(566, waitForScreen(engine, 566, 10000));
            GameLauncher.play(controller.get(), view, tap);
            assertEquals(521, waitForScreen(engine, 521, 10000));
            // The menu holds its buttons in its model layer and shows the demo world behind them.
            GameLauncher.runFor(1000);
            SceneOverlayController menu = (SceneOverlayController) engine.getGame().currentNode().getCurrentWidget();
            assertNotNull(menu.createMenu());
            assertTrue(menu.getPrimaryChild() instanceof SentityWorldView);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theConsentOnTheFirstMenuVisitStoresTheChoiceTapped() throws Exception {
        ActivityController<PopPActivity> controller = Robolectric.buildActivity(PopPActivity.class).setup();
        try {
            GameEngine engine = ((BaseActivity) controller.get()).getGame();
            GameSurfaceView view = GameLauncher.waitForView(controller.get(), 5000);
            GameLauncher.showSurface(view);
            assertEquals(565, waitForScreen(engine, 565, 10000));
            String[] tap = {"tap", "240", "320"};
            GameLauncher.play(controller.get(), view, tap);
            GameLauncher.play(controller.get(), view, tap);
            assertEquals(521, waitForScreen(engine, 521, 10000));
            GameLauncher.runFor(1000);
            AppScreen screen = engine.getGame().currentNode();
            boolean shown = false;
            for (int i = 0; i < screen.getItemCount(); i++) {
                shown |= screen.getWidget(i) instanceof AdvertPrivacyScene;
            }
            assertTrue(shown);
            // The upper of its two buttons is the personalised choice.
            GameLauncher.play(controller.get(), view, new String[] {"tap", "240", "350"});
            assertEquals("PrivacyStatusPersonalized",
                    engine.getGame().getState().getStore().getStringValue("AdvertPrivacyStatus"));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void playOpensTheFirstLevelAndItsMatchIsBuilt() throws Exception {
        ActivityController<PopPActivity> controller = Robolectric.buildActivity(PopPActivity.class).setup();
        try {
            GameEngine engine = ((BaseActivity) controller.get()).getGame();
            GameSurfaceView view = GameLauncher.waitForView(controller.get(), 5000);
            GameLauncher.showSurface(view);
            assertEquals(565, waitForScreen(engine, 565, 10000));
            String[] tap = {"tap", "240", "320"};
            GameLauncher.play(controller.get(), view, tap);
            GameLauncher.play(controller.get(), view, tap);
            assertEquals(521, waitForScreen(engine, 521, 10000));
            GameLauncher.runFor(1000);
            // Back closes the consent; the world item in the middle is Play, which goes through the
            // level-set and level choices (one set, one level) to the play scene.
            GameLauncher.play(controller.get(), view, new String[] {"key", "back"});
            GameLauncher.play(controller.get(), view, tap);
            assertEquals(556, waitForScreen(engine, 556, 10000));
            GameLauncher.runFor(1000);
            GameWorld world = ((GameSession) engine.getGame().getState()).getLevel().getTask();
            assertTrue(world instanceof WheelMatch);
            assertTrue(world.size() > 0);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void backInPlayPausesAndBackAgainResumes() throws Exception {
        ActivityController<PopPActivity> controller = Robolectric.buildActivity(PopPActivity.class).setup();
        try {
            GameEngine engine = ((BaseActivity) controller.get()).getGame();
            GameSurfaceView view = GameLauncher.waitForView(controller.get(), 5000);
            GameLauncher.showSurface(view);
            assertEquals(565, waitForScreen(engine, 565, 10000));
            String[] tap = {"tap", "240", "320"}, back = {"key", "back"};
            GameLauncher.play(controller.get(), view, tap);
            GameLauncher.play(controller.get(), view, tap);
            assertEquals(521, waitForScreen(engine, 521, 10000));
            GameLauncher.runFor(1000);
            GameLauncher.play(controller.get(), view, back);
            GameLauncher.play(controller.get(), view, tap);
            assertEquals(556, waitForScreen(engine, 556, 10000));
            GameLauncher.runFor(1000);
            GameLauncher.play(controller.get(), view, back);
            assertEquals(536, waitForScreen(engine, 536, 5000));
            GameLauncher.play(controller.get(), view, back);
            assertEquals(556, waitForScreen(engine, 556, 5000));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theSettingsSoundToggleStoresTheVolume() throws Exception {
        ActivityController<PopPActivity> controller = Robolectric.buildActivity(PopPActivity.class).setup();
        try {
            GameEngine engine = ((BaseActivity) controller.get()).getGame();
            GameSurfaceView view = GameLauncher.waitForView(controller.get(), 5000);
            GameLauncher.showSurface(view);
            assertEquals(565, waitForScreen(engine, 565, 10000));
            String[] tap = {"tap", "240", "320"};
            GameLauncher.play(controller.get(), view, tap);
            GameLauncher.play(controller.get(), view, tap);
            assertEquals(521, waitForScreen(engine, 521, 10000));
            GameLauncher.runFor(1000);
            GameLauncher.play(controller.get(), view, new String[] {"key", "back"});
            // The settings button is top left; the sound toggle is the settings list's first item.
            GameLauncher.play(controller.get(), view, new String[] {"tap", "80", "80"});
            assertEquals(526, waitForScreen(engine, 526, 10000));
            GameLauncher.runFor(1000);
            int before = engine.getGame().getState().getStore().getIntValue("SOUND_VOLUME");
            GameLauncher.play(controller.get(), view, new String[] {"tap", "117", "177"});
            int after = engine.getGame().getState().getStore().getIntValue("SOUND_VOLUME");
            assertTrue(before != after);
            assertEquals(after, engine.getGame().getState().getStore().getIntValue("SOUND_VOLUME_BACKGROUND"));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
