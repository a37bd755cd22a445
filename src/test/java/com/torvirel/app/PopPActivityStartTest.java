package com.torvirel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.b.e.engine.AppScreen;
import com.b.e.engine.GameEngine;
import com.b.e.props.PropertyBag;
import com.b.e.purchase.Order;
import com.b.e.purchase.OrderListener;
import com.b.e.scene.SentityWorldView;
import com.app.scene.AdvertPrivacyScene;
import com.app.scene.LivesRewardScene;
import com.app.game.wheel.WheelMatch;
import com.b.e.c.game.GameSession;
import com.game.level.GameWorld;
import com.app.scene.SceneOverlayController;
import com.game.platform.view.canvas.GameSurfaceView;
import com.framework.android.activity.BaseActivity;
import com.torvirel.app.gl.EglTestRunner;
import com.torvirel.app.gl.ShadowEglImpl;
import com.torvirel.app.gl.ShadowGles20Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

    /** Whether one of the current screen's widgets is of the given type. */
    private boolean livesScreenHolds(Class<?> type) {
        AppScreen screen = engine.getGame().currentNode();
        for (int i = 0; i < screen.getItemCount(); i++) {
            if (type.isInstance(screen.getWidget(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lives are kept in the session's state, which the level set reads: with none left, Play
     * opens the out-of-lives offer over the level choice instead of the level. A life bought there
     * goes through the store, unpaid, and adds nothing. Once the refill interval has passed since
     * the last life was lost, a life comes back and the offer closes.
     */
    @Test
    public void withNoLivesLeftPlayOpensTheOfferUntilALifeComesBack() throws Exception {
        toMainMenu();
        PropertyBag prefs = engine.getGame().getState().getState();
        prefs.putInt("LM_NUM_LIVES", 0);
        step("key", "back");
        step("tap", "240", "320");
        assertEquals(543, waitForScreen(543, 10000));
        GameLauncher.runFor(1000);
        assertTrue(livesScreenHolds(LivesRewardScene.class));
        // Its first product, one more life, is bought through the store, whose flow ends cancelled.
        final List<String> orders = Collections.synchronizedList(new ArrayList<String>());
        engine.getSensorManager().addListener(new OrderListener() {
            @Override
            public void onOrderUpdate(Order order) {
                if (order.product != null) {
                    orders.add(order.product.getProductId() + ":" + order.resultCode);
                }
            }
        });
        step("tap", "20", "186");
        GameLauncher.runFor(1000);
        assertEquals(Arrays.asList("lives_add:1"), orders);
        assertEquals(0, prefs.getIntValue("LM_NUM_LIVES"));
        // The last life went half an hour ago.
        prefs.putLong("LM_PREVIOUS_AWARD_TIME", System.currentTimeMillis() - 30 * 60 * 1000L);
        for (long end = System.currentTimeMillis() + 5000; livesScreenHolds(LivesRewardScene.class) && System.currentTimeMillis() < end; ) {
            GameLauncher.runFor(100);
        }
        assertEquals(1, prefs.getIntValue("LM_NUM_LIVES"));
        assertTrue(!livesScreenHolds(LivesRewardScene.class));
    }
}
