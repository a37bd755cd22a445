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

import org.junit.After;
import org.junit.Before;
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

    private ActivityController<PopPActivity> controller;
    private GameEngine engine;
    private GameSurfaceView view;

    @Before
    public void start() throws Exception {
        controller = Robolectric.buildActivity(PopPActivity.class).setup();
        engine = ((BaseActivity) controller.get()).getGame();
        view = GameLauncher.waitForView(controller.get(), 5000);
        GameLauncher.showSurface(view);
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private int waitForScreen(int type, long ms) throws InterruptedException {
        int shown = -1;
        for (long end = System.currentTimeMillis() + ms; shown != type && System.currentTimeMillis() < end; ) {
            GameLauncher.runFor(100);
            AppScreen screen = engine.getGame().currentNode();
            shown = screen == null ? -1 : screen.getCurrentWidget().getKey();
        }
        return shown;
    }

    /** One launcher step: "tap X Y" or "key back". */
    private void step(String... step) throws InterruptedException {
        GameLauncher.play(controller.get(), view, step);
    }

    /** From the splash, taps through the title to the main menu, which gets a second to build. */
    private void toMainMenu() throws InterruptedException {
        assertEquals(565, waitForScreen(565, 10000));
        step("tap", "240", "320");
        assertEquals(566, waitForScreen(566, 10000));
        step("tap", "240", "320");
        assertEquals(521, waitForScreen(521, 10000));
        GameLauncher.runFor(1000);
    }

    /**
     * Back closes the consent; the world item in the middle is Play, which goes through the
     * level-set and level choices (one set, one level) to the play scene.
     */
    private void toPlay() throws InterruptedException {
        toMainMenu();
        step("key", "back");
        step("tap", "240", "320");
        assertEquals(556, waitForScreen(556, 10000));
        GameLauncher.runFor(1000);
    }

    @Test
    public void startReachesTheSplashScene() throws Exception {
        assertEquals(565, waitForScreen(565, 10000));
    }

    @Test
    public void tapsMoveThroughTheTitleToTheMainMenu() throws Exception {
        toMainMenu();
        // The menu holds its buttons in its model layer and shows the demo world behind them.
        SceneOverlayController menu = (SceneOverlayController) engine.getGame().currentNode().getCurrentWidget();
        assertNotNull(menu.createMenu());
        assertTrue(menu.getPrimaryChild() instanceof SentityWorldView);
    }

    @Test
    public void theConsentOnTheFirstMenuVisitStoresTheChoiceTapped() throws Exception {
        toMainMenu();
        AppScreen screen = engine.getGame().currentNode();
        boolean shown = false;
        for (int i = 0; i < screen.getItemCount(); i++) {
            shown |= screen.getWidget(i) instanceof AdvertPrivacyScene;
        }
        assertTrue(shown);
        // The upper of its two buttons is the personalised choice.
        step("tap", "240", "350");
        assertEquals("PrivacyStatusPersonalized",
                engine.getGame().getState().getStore().getStringValue("AdvertPrivacyStatus"));
    }

    @Test
    public void playOpensTheFirstLevelAndItsMatchIsBuilt() throws Exception {
        toPlay();
        GameWorld world = ((GameSession) engine.getGame().getState()).getLevel().getTask();
        assertTrue(world instanceof WheelMatch);
        assertTrue(world.size() > 0);
    }

    @Test
    public void backInPlayPausesAndBackAgainResumes() throws Exception {
        toPlay();
        step("key", "back");
        assertEquals(536, waitForScreen(536, 5000));
        step("key", "back");
        assertEquals(556, waitForScreen(556, 5000));
    }

    @Test
    public void theSettingsSoundToggleStoresTheVolume() throws Exception {
        toMainMenu();
        step("key", "back");
        // The settings button is top left; the sound toggle is the settings list's first item.
        step("tap", "80", "80");
        assertEquals(526, waitForScreen(526, 10000));
        GameLauncher.runFor(1000);
        int before = engine.getGame().getState().getStore().getIntValue("SOUND_VOLUME");
        step("tap", "117", "177");
        int after = engine.getGame().getState().getStore().getIntValue("SOUND_VOLUME");
        assertTrue(before != after);
        assertEquals(after, engine.getGame().getState().getStore().getIntValue("SOUND_VOLUME_BACKGROUND"));
    }

    /** Starts the TV activity in place of the phone one, as a TV host does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startOnTv() throws InterruptedException {
        controller.pause().stop().destroy();
        GameLauncher.startAsTv();
        controller = (ActivityController) Robolectric.buildActivity(PopPActivityTV.class).setup();
        engine = ((BaseActivity) controller.get()).getGame();
        view = GameLauncher.waitForView(controller.get(), 5000);
        GameLauncher.showSurface(view);
    }

    @Test
    public void theRemoteMovesTheFocusAndSelects() throws Exception {
        startOnTv();
        assertEquals(565, waitForScreen(565, 10000));
        step("key", "dpad_center");
        assertEquals(566, waitForScreen(566, 10000));
        step("key", "dpad_center");
        assertEquals(521, waitForScreen(521, 10000));
        GameLauncher.runFor(1000);
        // The consent's focus starts on its first button, which closes it.
        step("key", "dpad_center");
        GameLauncher.runFor(1000);
        // The focus starts on the world item (Play); the settings button is left of it.
        step("key", "dpad_left");
        step("key", "dpad_center");
        assertEquals(526, waitForScreen(526, 10000));
    }
}
