package com.torvirel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.b.e.engine.AppScreen;
import com.b.e.engine.GameEngine;
import com.b.e.scene.SentityWorldView;
import com.app.scene.AdvertPrivacyScene;
import com.app.scene.AppExitScene;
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

    /**
     * Whether the exit confirmation (552), which back opens on the main menu, is on the screen,
     * after waiting up to ms for it to be as expected.
     */
    private boolean exitConfirmationShown(boolean expected, long ms) throws InterruptedException {
        boolean shown = !expected;
        for (long end = System.currentTimeMillis() + ms; shown != expected && System.currentTimeMillis() < end; ) {
            GameLauncher.runFor(100);
            AppScreen screen = engine.getGame().currentNode();
            shown = false;
            for (int i = 0; i < screen.getItemCount(); i++) {
                shown |= screen.getWidget(i) instanceof AppExitScene;
            }
        }
        return shown;
    }

    /** Back closes the consent on the main menu; back again opens the exit confirmation. */
    private void toExitConfirmation() throws InterruptedException {
        toMainMenu();
        step("key", "back");
        step("key", "back");
        assertTrue(exitConfirmationShown(true, 5000));
        GameLauncher.runFor(1000);
    }

    @Test
    public void theExitConfirmationsUpperButtonClosesTheGame() throws Exception {
        toExitConfirmation();
        // The upper button confirms: the game loop ends and the activity finishes.
        step("tap", "240", "180");
        for (long end = System.currentTimeMillis() + 5000; !controller.get().isFinishing() && System.currentTimeMillis() < end; ) {
            GameLauncher.runFor(100);
        }
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theExitConfirmationsLowerButtonReturnsToTheMenu() throws Exception {
        toExitConfirmation();
        step("tap", "240", "500");
        assertFalse(exitConfirmationShown(false, 5000));
        assertEquals(521, waitForScreen(521, 1000));
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void quitInThePauseRowLeavesTheLevelForTheMainMenu() throws Exception {
        toPlay();
        GameWorld match = ((GameSession) engine.getGame().getState()).getLevel().getTask();
        step("key", "back");
        assertEquals(536, waitForScreen(536, 5000));
        GameLauncher.runFor(1000);
        // The pause row (settings, help, quit) is wider than the screen and scrolls to show quit.
        step("drag", "400", "320", "40", "320");
        step("drag", "400", "320", "40", "320");
        step("tap", "440", "320");
        assertEquals(521, waitForScreen(521, 5000));
        // The level's match is closed.
        assertNotSame(match, ((GameSession) engine.getGame().getState()).getLevel().getTask());
    }
}
