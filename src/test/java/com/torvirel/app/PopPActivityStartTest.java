package com.torvirel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.b.a.billing.GooglePlayBilling;
import com.b.e.engine.AppScreen;
import com.b.e.mediation.AdCache;
import com.b.e.purchase.Product;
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

import java.util.ArrayList;
import java.util.Arrays;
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

    /** From the main menu, the store button (top right) opens the purchase menu. */
    private void toStore() throws InterruptedException {
        toMainMenu();
        step("key", "back");
        step("tap", "400", "80");
        assertEquals(544, waitForScreen(544, 10000));
        GameLauncher.runFor(1000);
    }

    @Test
    public void theStoreListsRemoveAdsAndItsPurchaseEndsCancelledWithNothingOwned() throws Exception {
        toStore();
        final Product removeAds = engine.getPurchaseManager().getProductStore().getProduct("remove_adverts");
        // Orders are pooled, so what each says is noted when it comes: a purchase's end (3) with
        // its result (1, cancelled by the user).
        final List<Integer> results = new ArrayList<>();
        engine.getPurchaseManager().addListener(order -> {
            if (order.product == removeAds && order.index == 3) {
                results.add(order.resultCode);
            }
        });
        // The product's buy button is at the foot of its page; the stand-in store answers unpaid.
        step("tap", "240", "500");
        GameLauncher.runFor(1000);
        assertEquals(Arrays.asList(1), results);
        assertEquals(0, removeAds.getState());
        assertFalse(removeAds.isComplete());
        assertEquals(544, waitForScreen(544, 1000));
    }

    @Test
    public void aRemoveAdsPurchaseTurnsTheAdvertsOff() throws Exception {
        toMainMenu();
        // The consent's personalised choice lets the adverts be asked for; interstitials come
        // once a world has been finished (as a returning player's saved progress has it), on the
        // how-to-play screen (550) among others.
        step("tap", "240", "350");
        engine.getGame().getState().getState().putInt("NUM_GAME_WORLDS_FINISHED", 1);
        AdCache adverts = engine.getSoundManager();
        // The first ask has the interstitial loaded; the second finds it ready.
        adverts.hasAdvert(1612, 550, 0);
        GameLauncher.runFor(1000);
        assertTrue(adverts.hasAdvert(1612, 550, 0));
        // The test's own purchase, handed to the billing code as the store would hand it.
        List<Purchase> bought = new ArrayList<>();
        bought.add(new Purchase("remove_adverts", "token", "order", System.currentTimeMillis(), "signature"));
        ((GooglePlayBilling) engine.getPurchaseManager()).onPurchasesUpdated(new BillingResult(0), bought);
        GameLauncher.runFor(1000);
        assertTrue(engine.getPurchaseManager().getProductStore().isPurchased("remove_adverts"));
        assertFalse(adverts.hasAdvert(1612, 550, 0));
    }
}
