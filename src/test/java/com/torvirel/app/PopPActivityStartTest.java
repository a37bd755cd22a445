/*
 * Plays the phone activity, and in one test the TV activity, through GameLauncher's static helpers
 * and checks the game's response in its engine state, stored settings, shown GL frames and started
 * intents. Each test starts from a fresh activity built by start, moves on with taps at fixed
 * points of the 480 by 640 screen and with keys, and waits on screen type numbers through
 * waitForScreen, which counts game time. controller, engine and view are replaced by
 * restartForSettings and startOnTv, which also reset GameLauncher's static engine through
 * waitForView; stop destroys whichever controller is current. Private fields and methods of the
 * game are reached by reflection where it offers no getter.
 */
package com.torvirel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.b.a.billing.GooglePlayBilling;
import com.b.e.engine.AppScreen;
import com.b.e.mediation.AdCache;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.b.e.purchase.Product;
import com.b.e.engine.GameEngine;
import com.b.e.n.text.BitmapFont;
import com.b.e.n.text.GlyphInfo;
import com.b.e.scene.SceneNode;
import com.b.e.q.geom.BoundingBox;
import com.b.e.props.PropertyBag;
import com.b.e.engine.GameSettings;
import com.b.e.scene.SentityWorldView;
import com.b.e.scene2.SelectableItem;
import com.app.scene.AdvertPrivacyScene;
import com.app.scene.LivesRewardScene;
import com.app.scene.LivesWidget;
import com.app.scene.PurchaseProductScene;
import com.app.scene.TimerWidget;
import com.app.scene.AppExitScene;
import com.app.game.wheel.WheelMatch;
import com.b.e.c.game.GameSession;
import com.game.level.GameWorld;
import com.game.level.LevelSet;
import com.game.level.ScoredLevel;
import com.app.scene.SceneOverlayController;
import com.game.platform.view.canvas.GameSurfaceView;
import com.framework.android.activity.BaseActivity;
import com.torvirel.app.gl.EglTestRunner;
import com.torvirel.app.gl.ShadowEglImpl;
import com.torvirel.app.gl.ShadowGles20Device;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.TextEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.app.game.wheel.CardHolder;
import com.game.engine.level.hand.HandEvaluator;
import com.game.engine.level.hand.HandValueTable;
import com.game.engine.level.hand.HoleHand;
import com.studio.app.game.cards.CardCounterWidget;
import com.studio.app.game.cards.GameResources;
import com.util.array.IntList;
import com.b.a.social.playgames.PlayGamesService;
import com.game.engine.level.hand.HandRankKeys;
import com.game.level.Scores;
import com.google.android.gms.common.api.GoogleApiClient;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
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

    // Replaced when a test restarts the activity or switches to TV, so stop always destroys the
    // live one.
    private ActivityController<PopPActivity> controller;
    // The game engine of the current activity; its session state, settings store and purchase and
    // advert managers are what the tests check.
    private GameEngine engine;
    private GameSurfaceView view;

    @Before
    public void start() throws Exception {
        controller = Robolectric.buildActivity(PopPActivity.class).setup();
        engine = ((BaseActivity) controller.get()).getGame();
        // Must come before any runFor, as it hands GameLauncher the engine whose game time runFor
        // follows.
        view = GameLauncher.waitForView(controller.get(), 5000);
        GameLauncher.showSurface(view);
    }

    @After
    public void stop() {
        // Destroys whichever activity is current; when a test has switched to TV, startOnTv has
        // already destroyed the phone one.
        controller.pause().stop().destroy();
    }

    /** Waits for the screen of the given type for up to ms of game time (as runFor counts it). */
    private int waitForScreen(int type, long ms) throws InterruptedException {
        // Returns the type last seen rather than a boolean, so a failed assertEquals shows which
        // screen came instead; -1 means no current node.
        int shown = -1;
        // Counts the requested ms in steps of 100, so ms 1500 gives at most 15 runs; ms 0 runs
        // nothing and returns -1.
        for (long waited = 0; shown != type && waited < ms; waited += 100) {
            GameLauncher.runFor(100);
            AppScreen screen = engine.getGame().currentNode();
            // The key of the current node's current widget is the screen type number the tests
            // wait for.
            shown = screen == null ? -1 : screen.getCurrentWidget().getKey();
        }
        return shown;
    }

    /** One launcher step: "tap X Y" or "key back". */
    private void step(String... step) throws InterruptedException {
        // Each tap, drag or key ends with 700 ms of game time, so a step already lets the game
        // react once.
        GameLauncher.play(controller.get(), view, step);
    }

    /** From the splash, taps through the title to the main menu, which gets a second to build. */
    private void toMainMenu() throws InterruptedException {
        // Each wait allows 10000 ms of game time, which runFor may stretch to five times that of
        // clock.
        assertEquals(565, waitForScreen(565, 10000));
        // The middle of the 480 by 640 screen.
        step("tap", "240", "320");
        assertEquals(566, waitForScreen(566, 10000));
        step("tap", "240", "320");
        assertEquals(521, waitForScreen(521, 10000));
        GameLauncher.runFor(1000);
    }

    /**
     * Back closes the consent; the world item in the middle is Play, which goes through the
     * level-set choice (one set) to the level choice, where the first level, the top item, opens
     * the play scene.
     */
    private void toPlay() throws InterruptedException {
        toMainMenu();
        // The consent opens over the menu on the first visit; back closes it so the next tap
        // reaches the menu.
        step("key", "back");
        step("tap", "240", "320");
        assertEquals(543, waitForScreen(543, 10000));
        GameLauncher.runFor(1000);
        step("tap", "272", "14");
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
            // The consent is one of several widgets on the menu's node, so every widget is checked
            // and any match counts.
            shown |= screen.getWidget(i) instanceof AdvertPrivacyScene;
        }
        assertTrue(shown);
        // The upper of its two buttons is the personalised choice.
        step("tap", "195", "389");
        // The choice is stored as a string in the game's settings store, which the tap writes
        // within the step's 700 ms.
        assertEquals("PrivacyStatusPersonalized",
                engine.getGame().getState().getStore().getStringValue("AdvertPrivacyStatus"));
    }

    @Test
    public void playOpensTheFirstLevelAndItsMatchIsBuilt() throws Exception {
        toPlay();
        GameWorld world = ((GameSession) engine.getGame().getState()).getLevel().getTask();
        // The session's level hands out its current task, a WheelMatch once play has started.
        assertTrue(world instanceof WheelMatch);
        assertTrue(world.size() > 0);
    }

    @Test
    public void backInPlayPausesAndBackAgainResumes() throws Exception {
        toPlay();
        step("key", "back");
        // 536 is the pause; the second back resumes the play scene, 556.
        assertEquals(536, waitForScreen(536, 5000));
        step("key", "back");
        assertEquals(556, waitForScreen(556, 5000));
    }

    @Test
    public void theSettingsSoundToggleStoresTheVolume() throws Exception {
        toMainMenu();
        step("key", "back");
        // The settings button is top left; the sound toggle is the settings list's first item.
        step("tap", "26", "26");
        assertEquals(526, waitForScreen(526, 10000));
        GameLauncher.runFor(1000);
        // Volumes are ints in the settings store; the test needs only that the tap changes the
        // value, whichever way.
        int before = engine.getGame().getState().getStore().getIntValue("SOUND_VOLUME");
        step("tap", "182", "188");
        // Read right after the step, whose 700 ms of game time let the toggle store its new value.
        int after = engine.getGame().getState().getStore().getIntValue("SOUND_VOLUME");
        assertTrue(before != after);
        // Music follows the same value, so the toggle sets both volumes at once.
        assertEquals(after, engine.getGame().getState().getStore().getIntValue("SOUND_VOLUME_BACKGROUND"));
    }

    /** The first shown text node under node (depth first) that holds text; its text goes into text. */
    private static TextEntity labelUnder(SceneNode node, StringBuffer text) {
        if (node instanceof TextEntity && node.isActive() && ((TextEntity) node).getSequence() != null) {
            ((TextEntity) node).getSequence().appendTo(text, ((TextEntity) node).getFrameIndex());
            if (text.toString().trim().length() > 0) {
                return (TextEntity) node;
            }
            text.setLength(0);
        }
        for (int i = 0; node != null && i < node.getChildCapacity(); i++) {
            TextEntity label = labelUnder(node.getChildAt(i), text);
            if (label != null) {
                return label;
            }
        }
        return null;
    }

    @Test
    public void theMainMenuLabelsGlyphsAreDrawnInTheFacesImage() throws Exception {
        toMainMenu();
        step("key", "back");
        // After back closes the consent, the menu's own widgets are searched one by one until one
        // holds a label.
        AppScreen screen = engine.getGame().currentNode();
        StringBuffer text = new StringBuffer();
        TextEntity label = null;
        for (int i = 0; label == null && i < screen.getItemCount(); i++) {
            label = labelUnder(screen.getWidget(i), text);
        }
        assertNotNull(label);
        // Each character of the label has its cell in the face's image, with the glyph drawn there.
        BitmapFont face = (BitmapFont) label.getFont().getFont();
        Bitmap2 image = face.getFontName();
        assertNotNull(image);
        // The pixels are read as ints, one per pixel, row by row.
        int[] pixels = image.getIntPixels();
        // Spaces are dropped, as their cells may hold nothing drawn.
        for (char c : text.toString().replace(" ", "").toCharArray()) {
            GlyphInfo glyph = face.findGlyph(c);
            assertNotNull(glyph);
            boolean drawn = false;
            for (int y = glyph.srcY; y < glyph.srcY + glyph.height; y++) {
                for (int x = glyph.srcX; x < glyph.srcX + glyph.width; x++) {
                    // A cell counts as drawn when any of its pixels differs from its top-left one;
                    // pixels are indexed row-major, at y times the image width plus x.
                    drawn |= pixels[y * image.getWidth() + x] != pixels[glyph.srcY * image.getWidth() + glyph.srcX];
                }
            }
            assertTrue(drawn);
        }
    }

    /**
     * The distinct colours of the last frame shown, in its left quarter (where no text stands)
     * and the rows from 30% to 80% of its height.
     */
    private int worldColoursShown() {
        // For a 480 by 640 frame the rows run from 192 to 511, i from 92160 below 245760, and a
        // pixel counts when its column is under 120. Colours are masked to RGB so alpha
        // differences do not split them; a null frame gives 0 colours through the loop guard.
        int[] size = new int[2];
        int[] frame = ShadowGles20Device.shownFrame(size);
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int i = size[0] * (size[1] * 3 / 10); frame != null && i < size[0] * (size[1] * 8 / 10); i++) {
            if (i % size[0] < size[0] / 4) {
                colours.add(frame[i] & 0xffffff);
            }
        }
        return colours.size();
    }

    @Test
    public void playShowsTheLevelsWorldBehindItsControls() throws Exception {
        toPlay();
        // The table, the wheel with its cards and the spinner show where the stage has no controls.
        assertTrue(worldColoursShown() >= 4);
    }

    /** Whether one of the current screen's widgets is of the given type. */
    private boolean livesScreenHolds(Class<?> type) {
        // Checks every widget of the current node, not only the current one, so scenes opened over
        // another are found too.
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
        // The lives count sits in the session's property bag; it is set to 0 before Play is
        // tapped, so the level choice finds none left.
        PropertyBag prefs = engine.getGame().getState().getState();
        prefs.putInt("LM_NUM_LIVES", 0);
        step("key", "back");
        step("tap", "240", "320");
        assertEquals(543, waitForScreen(543, 10000));
        GameLauncher.runFor(1000);
        // The first level, the level choice's top item, asks for a life.
        step("tap", "272", "14");
        GameLauncher.runFor(1000);
        assertTrue(livesScreenHolds(LivesRewardScene.class));
        // The first offer's page (lives_add): its buy button at the foot. Its purchase ends (3)
        // cancelled (1).
        final List<String> ended = new ArrayList<>();
        // Added before the buy tap so the purchase's end is seen; the product and result are
        // turned into a string at once, as orders are pooled and reused.
        engine.getPurchaseManager().addListener(order -> {
            if (order.index == 3) {
                ended.add(order.product.getLocale() + " " + order.resultCode);
            }
        });
        // (240, 492) is the offer page's buy button.
        step("tap", "240", "492");
        GameLauncher.runFor(1000);
        assertEquals(Arrays.asList("lives_add 1"), ended);
        assertEquals(0, prefs.getIntValue("LM_NUM_LIVES"));
        assertTrue(livesScreenHolds(LivesRewardScene.class));
        // The last life went half an hour ago.
        prefs.putLong("LM_PREVIOUS_AWARD_TIME", System.currentTimeMillis() - 30 * 60 * 1000L);
        // Polls in 100 ms steps, for up to 50 runs, until the offer leaves the screen.
        for (long waited = 0; livesScreenHolds(LivesRewardScene.class) && waited < 5000; waited += 100) {
            GameLauncher.runFor(100);
        }
        assertEquals(1, prefs.getIntValue("LM_NUM_LIVES"));
        assertTrue(!livesScreenHolds(LivesRewardScene.class));
    }

    /**
     * Whether the exit confirmation (552), which back opens on the main menu, is on the screen,
     * after waiting up to ms for it to be as expected.
     */
    private boolean exitConfirmationShown(boolean expected, long ms) throws InterruptedException {
        // shown starts opposite to expected, so the loop runs at least once when ms is positive;
        // each pass rebuilds shown from all widgets, and the last value seen is returned, so false
        // for an expected true means it never came.
        boolean shown = !expected;
        for (long waited = 0; shown != expected && waited < ms; waited += 100) {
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
        step("tap", "240", "262");
        // Polls isFinishing in 100 ms steps for up to 50 runs.
        for (long waited = 0; !controller.get().isFinishing() && waited < 5000; waited += 100) {
            GameLauncher.runFor(100);
        }
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theExitConfirmationsLowerButtonReturnsToTheMenu() throws Exception {
        toExitConfirmation();
        // (240, 378) is the lower button; (240, 262) is the upper one of the same confirmation.
        step("tap", "240", "378");
        // Expecting false, the wait ends once no AppExitScene is left; a true result fails here.
        assertFalse(exitConfirmationShown(false, 5000));
        assertEquals(521, waitForScreen(521, 1000));
        // The lower button must leave the activity running.
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void quitInThePauseRowLeavesTheLevelForTheMainMenu() throws Exception {
        toPlay();
        // Kept to compare identity once the level is left.
        GameWorld match = ((GameSession) engine.getGame().getState()).getLevel().getTask();
        step("key", "back");
        assertEquals(536, waitForScreen(536, 5000));
        GameLauncher.runFor(1000);
        // The pause row (settings, help, quit) is on the screen; quit is its right-hand item.
        step("tap", "323", "320");
        assertEquals(521, waitForScreen(521, 5000));
        // The level's match is closed.
        assertNotSame(match, ((GameSession) engine.getGame().getState()).getLevel().getTask());
    }

    /** Leaves the activity as the host does and starts it again, as a second start of the game. */
    private void restartForSettings() throws Exception {
        // The old activity is torn down before start builds a new one, so settings read on the
        // second start can only come from what the first stored.
        controller.pause().stop().destroy();
        start();
        toMainMenu();
    }

    /** Back closes the consent on the main menu; the settings button opens the settings list. */
    private SelectableItem toSettingsSoundToggle() throws InterruptedException {
        step("key", "back");
        step("tap", "26", "26");
        assertEquals(526, waitForScreen(526, 10000));
        // Two seconds let the list build before its items are read.
        GameLauncher.runFor(2000);
        // The first row of the list starts with the sound toggle.
        SceneOverlayController list = (SceneOverlayController) engine.getGame().currentNode().getCurrentWidget();
        // Reaches into the list's model: the first row, then its first item; the cast fails if the
        // layout changes.
        return (SelectableItem) list.createMenu().getBase().getChild(0).getChild(0);
    }

    @Test
    public void theSettingsAreKeptAndReadBackOnTheNextStart() throws Exception {
        toMainMenu();
        // The sound toggle shows the stored volume (on); a tap turns sound and music off.
        assertTrue(toSettingsSoundToggle().isOn());
        step("tap", "182", "188");
        assertEquals(0, engine.getGame().getState().getStore().getIntValue("SOUND_VOLUME"));
        step("key", "back");
        // Back leaves the settings list before the restart.
        restartForSettings();
        SelectableItem toggle = toSettingsSoundToggle();
        GameSettings settings = engine.getGame().getState().getStore();
        assertEquals(0, settings.getIntValue("SOUND_VOLUME"));
        assertEquals(0, settings.getIntValue("SOUND_VOLUME_BACKGROUND"));
        // The toggle built on the second start reads the stored 0 and shows off.
        assertFalse(toggle.isOn());
    }

    @Test
    public void theLanguageChosenIsStoredFollowedAndKeptOnTheNextStart() throws Exception {
        toMainMenu();
        // Called only to get to the settings list; the toggle it returns is not needed here.
        toSettingsSoundToggle();
        // The language item is to the right of the sound toggle; its screen lists the locales.
        step("tap", "297", "188");
        assertEquals(535, waitForScreen(535, 5000));
        GameLauncher.runFor(2000);
        // The second locale in the pipeline's list; the tap that follows is expected to hit that
        // row of the language screen.
        String second = engine.getCommandPipeline().getLocales()[1];
        step("tap", "240", "304");
        assertEquals(second, engine.getGame().getState().getStore().getStringValue("LOCALE"));
        // The pipeline switches at once, not only at the next start.
        assertEquals(second, engine.getCommandPipeline().getLocale());
        step("key", "back");
        assertEquals(526, waitForScreen(526, 5000));
        restartForSettings();
        assertEquals(second, engine.getGame().getState().getStore().getStringValue("LOCALE"));
        // After a restart the stored locale is read back and made current again.
        assertEquals(second, engine.getCommandPipeline().getLocale());
    }

    /** In play, back opens the pause, which gets a second and a half to build. */
    private void toPause() throws InterruptedException {
        toPlay();
        step("key", "back");
        assertEquals(536, waitForScreen(536, 5000));
        GameLauncher.runFor(1500);
    }

    /** The pause scene's help item, right of its settings item, opens the help menu. */
    private void toHelpMenu() throws InterruptedException {
        toPause();
        step("tap", "240", "266");
        assertEquals(549, waitForScreen(549, 5000));
        GameLauncher.runFor(1500);
    }

    @Test
    public void thePauseSceneOpensTheHelpMenuAndHowToPlay() throws Exception {
        toHelpMenu();
        // The help menu's first item (a text item above the middle) is how to play.
        step("tap", "240", "337");
        assertEquals(550, waitForScreen(550, 5000));
        step("key", "back");
        // Back from how to play returns to the help menu (549), not to the pause.
        assertEquals(549, waitForScreen(549, 5000));
    }

    @Test
    public void thePausesTitleIsDrawnOnItsFirstOpening() throws Exception {
        toPause();
        // The title (the catalog's marker, in white) stands at the top middle of the first pause.
        int[] size = new int[2];
        int[] frame = ShadowGles20Device.shownFrame(size);
        int white = 0;
        // For a 480 by 640 frame this scans rows 0 to 63 and columns 120 to 359, 15360 pixels, of
        // which more than 100 must be pure white in RGB.
        for (int y = 0; y < size[1] / 10; y++) {
            for (int x = size[0] / 4; x < size[0] * 3 / 4; x++) {
                white += (frame[y * size[0] + x] & 0xffffff) == 0xffffff ? 1 : 0;
            }
        }
        assertTrue(white > 100);
    }

    /** From the main menu, the store button (top right) opens the purchase menu. */
    private void toStore() throws InterruptedException {
        toMainMenu();
        step("key", "back");
        // (454, 26) is the store button, 26 in from the top right corner as the settings button at
        // (26, 26) is from the top left.
        step("tap", "454", "26");
        assertEquals(544, waitForScreen(544, 10000));
        GameLauncher.runFor(1000);
    }

    @Test
    public void theStoreListsRemoveAdsAndItsPurchaseEndsCancelledWithNothingOwned() throws Exception {
        toStore();
        // Looked up before the tap, as the listener compares orders to it by identity.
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
        step("tap", "240", "435");
        GameLauncher.runFor(1000);
        assertEquals(Arrays.asList(1), results);
        // Nothing is owned: the product's state stays 0, it is not complete, and the store screen
        // stays up.
        assertEquals(0, removeAds.getState());
        assertFalse(removeAds.isComplete());
        assertEquals(544, waitForScreen(544, 1000));
    }

    @Test
    public void backLeavesTheStoreForTheMainMenu() throws Exception {
        toStore();
        step("key", "back");
        // Leaving and coming back checks that the store button still opens the store after a
        // visit.
        assertEquals(521, waitForScreen(521, 10000));
        GameLauncher.runFor(1000);
        step("tap", "454", "26");
        assertEquals(544, waitForScreen(544, 10000));
    }

    @Test
    public void aRemoveAdsPurchaseTurnsTheAdvertsOff() throws Exception {
        toMainMenu();
        // The consent's personalised choice lets the adverts be asked for; interstitials come
        // once a world has been finished (as a returning player's saved progress has it), on the
        // how-to-play screen (550) among others.
        step("tap", "195", "389");
        // Put in the session's property bag directly, as saved progress would have it, rather than
        // by finishing a world.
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
        // With the product owned, the same ask now reports no advert.
        assertFalse(adverts.hasAdvert(1612, 550, 0));
    }

    /** Starts the TV activity in place of the phone one, as a TV host does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startOnTv() throws InterruptedException {
        // The phone activity is destroyed first, so only one game runs; the TV configuration is
        // applied before the new activity is built.
        controller.pause().stop().destroy();
        GameLauncher.startAsTv();
        // buildActivity gives an ActivityController of PopPActivityTV, which the field's type does
        // not accept as generics are invariant, hence the raw cast.
        controller = (ActivityController) Robolectric.buildActivity(PopPActivityTV.class).setup();
        engine = ((BaseActivity) controller.get()).getGame();
        // waitForView also hands GameLauncher the TV activity's engine.
        view = GameLauncher.waitForView(controller.get(), 5000);
        GameLauncher.showSurface(view);
    }

    @Test
    public void theRemoteMovesTheFocusAndSelects() throws Exception {
        startOnTv();
        assertEquals(565, waitForScreen(565, 10000));
        // On TV, center takes the place of each tap of the phone tests.
        step("key", "dpad_center");
        assertEquals(566, waitForScreen(566, 10000));
        step("key", "dpad_center");
        assertEquals(521, waitForScreen(521, 10000));
        GameLauncher.runFor(1000);
        // Center closes the consent; on the menu it takes Play to the level choice, whose focus
        // starts on the last open level (the first), and center there opens play.
        step("key", "dpad_center");
        GameLauncher.runFor(1000);
        step("key", "dpad_center");
        assertEquals(543, waitForScreen(543, 10000));
        GameLauncher.runFor(1000);
        step("key", "dpad_center");
        assertEquals(556, waitForScreen(556, 10000));
        GameLauncher.runFor(1000);
        // Back opens the pause, whose focus starts on its last item, quit: center returns to the menu.
        step("key", "back");
        assertEquals(536, waitForScreen(536, 5000));
        GameLauncher.runFor(1000);
        step("key", "dpad_center");
        assertEquals(521, waitForScreen(521, 10000));
        GameLauncher.runFor(1000);
        // The focus starts on the world item (Play); the settings button is left of it, and the
        // focus shows: the button (top left corner) is drawn in another tint once it has it.
        int[] size = new int[2];
        // Row 120, column 30 of the frame; the frame is read again after the key, so the two
        // values come from different frames.
        int unfocused = ShadowGles20Device.shownFrame(size)[120 * size[0] + 30] & 0xffffff;
        step("key", "dpad_left");
        int focused = ShadowGles20Device.shownFrame(size)[120 * size[0] + 30] & 0xffffff;
        assertTrue(unfocused + " " + focused, unfocused != focused);
        // With the settings button focused, center opens the settings list (526).
        step("key", "dpad_center");
        assertEquals(526, waitForScreen(526, 10000));
    }

    /** The value the game gives a hand of these cards (BoardCardStack's scoring). */
    private static int playHandValue(IntList cards) {
        HandValueTable table = GameResources.getFontSet();
        HandEvaluator evaluator = table.createEvaluator(true);
        HoleHand hand = table.newHand();
        evaluator.reset();
        evaluator.addAll(cards);
        evaluator.evaluateWith(hand, 1);
        return table.evaluate(hand, evaluator.getHandSize());
    }

    // Collects the count of the top card in each child holder, in child order, skipping holders
    // without cards; every child must be a CardHolder.
    private static IntList playCardsIn(SceneNode holders) {
        IntList cards = new IntList(8, 8);
        for (int i = 0; i < holders.getChildCount(); i++) {
            CardHolder holder = (CardHolder) holders.getChildAt(i);
            if (holder.hasCards()) {
                // The top card is cast to CardCounterWidget; its count is what playHandValue
                // evaluates.
                cards.add(((CardCounterWidget) holder.peekTopCard()).getCount());
            }
        }
        return cards;
    }

    /**
     * Plays one round once it runs: the wheel card to leave out is the one whose hand beats the
     * target when {@code win}, else one whose hand does not; each other wheel card is taken with a
     * tap while the spinner is over it.
     */
    private void playRound(WheelMatch match, boolean win) throws InterruptedException {
        // Waits up to 20000 ms of game time, in 50 ms runs, for state 100, the running round, then
        // 300 ms more.
        for (long waited = 0; match.getState() != 100 && waited < 20000; waited += 50) {
            GameLauncher.runFor(50);
        }
        GameLauncher.runFor(300);
        // Child 8 of the match holds the target's cards and the part container the wheel's; both
        // are read as card counts.
        int target = playHandValue(playCardsIn(match.getChildAt(8)));
        IntList wheel = playCardsIn(match.getPartContainer());
        int leaveOut = -1;
        // Tries leaving out each wheel card in turn and keeps the first whose remaining hand
        // compares to the target as win asks; with six wheel cards, each tried hand has five.
        for (int i = 0; i < wheel.size() && leaveOut == -1; i++) {
            IntList hand = new IntList(8, 8);
            for (int j = 0; j < wheel.size(); j++) {
                if (j != i) {
                    hand.add(wheel.get(j));
                }
            }
            if ((playHandValue(hand) > target) == win) {
                leaveOut = i;
            }
        }
        // No fitting card means this deal cannot give the wanted result.
        assertTrue(leaveOut != -1);
        // The round's 30 seconds of game time end each wait; the clock gives them five times over.
        for (int i = 0; i < match.getPartCount(); i++) {
            CardHolder part = match.getPart(i);
            // The left-out part is skipped by the condition at once; others loop until taken,
            // until the round leaves state 100, or until 150 seconds of clock pass.
            for (long end = System.currentTimeMillis() + 150000; i != leaveOut && part.hasCards() && match.getState() == 100 && System.currentTimeMillis() < end; ) {
                // The spinner's normalized angle times 2π (6.2831855) goes through angleOf and is
                // checked against the part's position.
                if (part.isNear(WheelMatch.angleOf(match.getSpinner().getNormalizedAngle() * 6.2831855f, 0))) {
                    step("tap", "240", "320");
                } else {
                    // runFor(0) is one looper idle and a 10 ms sleep, so the spinner is checked
                    // about every 10 ms.
                    GameLauncher.runFor(0);
                }
            }
        }
    }

    @Test
    public void aHandAboveTheTargetWinsTheRoundAndTheNextRoundStarts() throws Exception {
        toPlay();
        WheelMatch match = (WheelMatch) ((GameSession) engine.getGame().getState()).getLevel().getTask();
        playRound(match, true);
        // The five wheel cards taken make the hand on board 9; the round is won and scored.
        assertEquals(5, playCardsIn(match.getChildAt(9)).size());
        // State 102 follows the won round; the round stays active and counter 0 has counted up.
        assertEquals(102, match.getState());
        assertTrue(match.isRoundActive());
        assertTrue(match.getCounter(0) > 0);
        // After the tally the next round counts down.
        for (long waited = 0; match.findLayer() == 0 && waited < 15000; waited += 100) {
            GameLauncher.runFor(100);
        }
        assertEquals(1, match.findLayer());
    }

    @Test
    public void aHandNotAboveTheTargetLosesAndATapOpensWorldFailed() throws Exception {
        toPlay();
        WheelMatch match = (WheelMatch) ((GameSession) engine.getGame().getState()).getLevel().getTask();
        playRound(match, false);
        assertEquals(5, playCardsIn(match.getChildAt(9)).size());
        assertTrue(!match.isRoundActive());
        // The lost round ends the match after its tally; a tap then fails the world.
        for (long waited = 0; match.getState() != 103 && waited < 15000; waited += 100) {
            GameLauncher.runFor(100);
        }
        step("tap", "240", "320");
        assertEquals(539, waitForScreen(539, 10000));
    }

    @Test
    public void theMainMenusButtonGroupsKeepTheirEdgePadding() throws Exception {
        toMainMenu();
        step("key", "back");
        GameLauncher.runFor(1000);
        // The settings button (top left) and the store button (top right) stand in from the
        // corners by the group's edge padding: the corner itself shows what lies behind them.
        int[] size = new int[2];
        int[] frame = ShadowGles20Device.shownFrame(size);
        // (6, 6) lies in the padding and (16, 16) in the settings button; they must differ.
        assertTrue(frame[6 * size[0] + 6] != frame[16 * size[0] + 16]);
        // On the right, column 473 is 6 in from the edge of a 480-wide frame and column 464 is 15
        // in, inside the store button.
        assertTrue(frame[6 * size[0] + 473] != frame[16 * size[0] + 464]);
    }

    @Test
    public void theSettingsListsThirdRowOpensAbout() throws Exception {
        toMainMenu();
        toSettingsSoundToggle();
        // About is the list's third row, on the screen with the other two.
        step("tap", "182", "452");
        assertEquals(545, waitForScreen(545, 5000));
    }

    @Test
    public void aboutRollsItsLinesUpThroughTheScreen() throws Exception {
        toHelpMenu();
        // The help menu's second text item is about; its lines come up from under the screen.
        step("tap", "240", "366");
        assertEquals(545, waitForScreen(545, 5000));
        // Its first line (the version's, under a blank line) comes onto the screen above the bottom
        // panel, then keeps rolling up slowly enough to be read: in two seconds of game time not 200 pixels.
        TextEntity line = labelUnder(engine.getGame().currentNode().getCurrentWidget(), new StringBuffer());
        float[] at = new float[3];
        // Waits up to 20000 ms of game time for the line's world y to come between 0 and 480, read
        // after each run.
        for (long waited = 0; waited < 20000 && !(at[1] > 0 && at[1] < 480); waited += 100) {
            GameLauncher.runFor(100);
            line.getWorldTransform().getTranslation(at);
        }
        assertTrue(at[1] > 0 && at[1] < 480);
        float first = at[1];
        for (int i = 0; i < 20; i++) {
            GameLauncher.runFor(100);
            line.getWorldTransform().getTranslation(at);
            // Over 20 runs of 100 ms the y never grows and stays within 200 of where it was first
            // seen; y shrinks as the line rolls up.
            assertTrue(at[1] <= first && at[1] > first - 200);
        }
        // The line did move in those two seconds.
        assertTrue(at[1] < first);
    }

    /** Play opens the level choice, which lists the levels at the top, one under the other. */
    private void toLevelChoiceForLocks() throws InterruptedException {
        // Expects the consent already closed, so the tap reaches the menu's world item.
        step("tap", "240", "320");
        assertEquals(543, waitForScreen(543, 10000));
        GameLauncher.runFor(1000);
    }

    @Test
    public void theSecondLevelIsLockedUntilTheFirstIsWon() throws Exception {
        toMainMenu();
        step("key", "back");
        toLevelChoiceForLocks();
        // The second level, under the first, is locked: a tap on it starts nothing.
        step("tap", "272", "43");
        // Waiting 1.5 seconds for play (556) and still seeing the level choice (543) shows the tap
        // started nothing.
        assertEquals(543, waitForScreen(556, 1500));
        // The first level lost (its round lost, world failed's lower button back to the level
        // choice) scores below its pass score: the second stays locked.
        step("tap", "272", "14");
        assertEquals(556, waitForScreen(556, 10000));
        WheelMatch match = endLevelMatch();
        playRound(match, false);
        for (long waited = 0; match.getState() != 103 && waited < 15000; waited += 100) {
            GameLauncher.runFor(100);
        }
        step("tap", "240", "320");
        assertEquals(539, waitForScreen(539, 10000));
        GameLauncher.runFor(1500);
        step("tap", "240", "376");
        assertEquals(543, waitForScreen(543, 10000));
        GameLauncher.runFor(1000);
        step("tap", "272", "43");
        assertEquals(543, waitForScreen(556, 1500));
        // The first level is won (its score recorded as a completed world records it); shown
        // again, the level choice opens the second level to a tap.
        LevelSet set = (LevelSet) ((GameSession) engine.getGame().getState()).getLevel();
        ((ScoredLevel) set.getLevel(0, 0)).setTargetScore(100);
        step("key", "back");
        assertEquals(521, waitForScreen(521, 10000));
        toLevelChoiceForLocks();
        step("tap", "272", "43");
        assertEquals(556, waitForScreen(556, 10000));
        // The session now plays the set's second level, index 1.
        assertEquals(1, set.getCurrentSubIndex());
    }

    /**
     * Interstitials come on entering play, while the level is untouched, once a world has been
     * finished: a lost round fails the world (539), which counts it as finished, and its restart
     * enters play again. The consent's lower button is the non-personalised choice, which goes
     * with the advert's request.
     */
    @Test
    public void enteringPlayAfterAFinishedWorldShowsAnInterstitialWithTheConsentChoice() throws Exception {
        toMainMenu();
        step("tap", "195", "440");
        assertEquals("PrivacyStatusNonPersonalized",
                engine.getGame().getState().getStore().getStringValue("AdvertPrivacyStatus"));
        step("tap", "240", "320");
        assertEquals(543, waitForScreen(543, 10000));
        GameLauncher.runFor(1000);
        step("tap", "272", "14");
        assertEquals(556, waitForScreen(556, 10000));
        // No world is finished yet, so the first entry shows no advert.
        assertNull(Shadows.shadowOf(controller.get()).getNextStartedActivity());
        WheelMatch match = endLevelMatch();
        playRound(match, false);
        for (long waited = 0; match.getState() != 103 && waited < 15000; waited += 100) {
            GameLauncher.runFor(100);
        }
        step("tap", "240", "320");
        assertEquals(539, waitForScreen(539, 10000));
        // Failing the world counted it as finished in the session's property bag.
        assertEquals(1, engine.getGame().getState().getState().getInt("NUM_GAME_WORLDS_FINISHED", 0));
        // An advert takes a while to load (two turns of the main looper): on a loaded machine the
        // play scene can be entered before the load it asks for comes back, so the test has the
        // interstitial loaded first, as an earlier ask would.
        engine.getSoundManager().hasAdvert(1612, 550, 0);
        // 1.5 seconds of game time for the load to come back before play is entered.
        GameLauncher.runFor(1500);
        // World failed's restart enters play again.
        step("tap", "240", "323");
        assertEquals(556, waitForScreen(556, 10000));
        // A second of game time for the entry to ask for and show the loaded interstitial.
        GameLauncher.runFor(1000);
        // The ad's screen was started, its request asking for non-personalised ads.
        Intent advert = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(advert);
        assertEquals("stand-in.ads.SHOW_INTERSTITIAL", advert.getAction());
        // The extras bundle is keyed by the AdMob adapter's class name, and npa "1" matches the
        // non-personalised consent chosen above.
        assertEquals("1", advert.getBundleExtra(AdMobAdapter.class.getName()).getString("npa"));
        // Dismissed at once, it leaves no advert open, and play goes on.
        assertFalse(engine.getSoundManager().hasPendingRequest());
        assertEquals(556, waitForScreen(556, 1000));
    }

    /** The level's current match, as the session holds it. */
    private WheelMatch endLevelMatch() {
        return (WheelMatch) ((GameSession) engine.getGame().getState()).getLevel().getTask();
    }

    @Test
    public void worldFailedsRestartStartsTheLevelAgain() throws Exception {
        toPlay();
        WheelMatch match = endLevelMatch();
        // No card is taken: the round's time runs out, the lost round ends the match and a tap
        // then fails the world.
        for (long waited = 0; match.getState() != 103 && waited < 60000; waited += 500) {
            GameLauncher.runFor(500);
        }
        step("tap", "240", "320");
        assertEquals(539, waitForScreen(539, 10000));
        // World failed gets 1.5 seconds to build before its button is tapped.
        GameLauncher.runFor(1500);
        // World failed's upper button, restart, opens the play scene on a new match, which counts
        // down; world failed does not come back.
        step("tap", "240", "323");
        assertEquals(556, waitForScreen(556, 10000));
        // A new match object, not the failed one reset.
        assertNotSame(match, endLevelMatch());
        // State 101 is the new match's countdown.
        assertEquals(101, endLevelMatch().getState());
        GameLauncher.runFor(2000);
        // Two seconds later the play scene is still on, so world failed has not come back.
        assertEquals(556, waitForScreen(556, 100));
    }

    /**
     * The Play Games stand-in signs its player in at the start. Level 1 is won (its match cut to
     * one round) to the score results; the won world records the level's result: the score goes to
     * the level's leaderboard, and the hand rank that its round made unlocks that rank's achievement
     * (AchievementTracker's counts, capped by CardsLevelSet's rule).
     */
    @Test
    public void aLevelsEndSubmitsItsScoreAndUnlocksTheAchievementsOfItsHands() throws Exception {
        toPlay();
        // getApiClient is private, so it is reached by reflection to check the client's connection
        // and what it recorded.
        Method apiClient = PlayGamesService.class.getDeclaredMethod("getApiClient");
        apiClient.setAccessible(true);
        // The social manager's slot named GOOGLE is expected to be the Play Games service.
        PlayGamesService games = (PlayGamesService) engine.getSocialManager().findSlot("GOOGLE");
        GoogleApiClient client = (GoogleApiClient) apiClient.invoke(games);
        // The service is active and its client connected before any score is sent.
        assertTrue(games.isActive() && client.isConnected());
        WheelMatch match = endLevelMatch();
        winTheLevelInOneRound();
        assertTrue(match.getStepCount() > 0);
        // The level's score is the match's step count, stored as a Long under the level's
        // leaderboard key.
        assertEquals(Long.valueOf(match.getStepCount()), client.getScores().get(Scores.levelKey("LEVEL", "SCORE")));
        // The hand made unlocks the achievement of its rank.
        HandValueTable ranks = GameResources.getFontSet();
        int unlocked = 0;
        int steps = 0;
        // Walks rank indexes 0 to getStride inclusive and reads each rank's best count from the
        // match's scores under its NUM_ACHIEVED key; every rank made must appear in the client
        // with that count.
        for (int i = 0; i <= ranks.getStride(); i++) {
            String achievement = HandRankKeys.suffixedKey(ranks.nameOf(i), "NUM_ACHIEVED");
            int made = match.getScores().getBest(achievement);
            if (made > 0) {
                assertEquals(Integer.valueOf(made), client.getAchievements().get(achievement));
                unlocked++;
                steps += made;
            }
        }
        // One round gives one hand, so the counts add up to 1, and the client holds no achievement
        // beyond those checked.
        assertEquals(1, steps);
        assertEquals(unlocked, client.getAchievements().size());
    }

    /**
     * Plays the current level's match to its end with one round won: the match is cut to one
     * round (the level asks for five, which takes minutes here), so that round completes the level.
     */
    private void winTheLevelInOneRound() throws Exception {
        winTheLevelInOneRound(540);
    }

    /** As above, to the given screen: the score results, or the rate prompt (529) before them. */
    private void winTheLevelInOneRound(int screen) throws Exception {
        WheelMatch match = endLevelMatch();
        // minRoundsToWin is private; it is set to 1 before the round starts, so one won round ends
        // the match.
        Field rounds = WheelMatch.class.getDeclaredField("minRoundsToWin");
        rounds.setAccessible(true);
        rounds.setInt(match, 1);
        playRound(match, true);
        // Up to 30000 ms of game time for the screen, then 3000 ms for it to settle.
        assertEquals(screen, waitForScreen(screen, 30000));
        GameLauncher.runFor(3000);
    }

    /**
     * Wins the first level; the score results' next button (the panel at the top, right of the
     * middle) chooses the next level and returns to the main menu; the level choice opens it.
     */
    private void winTheFirstLevelAndPlayTheSecond() throws Exception {
        winTheLevelInOneRound();
        step("tap", "297", "57");
        assertEquals(521, waitForScreen(521, 10000));
        toLevelChoiceForLocks();
        step("tap", "272", "43");
        // The second level opens, as the won first has unlocked it.
        assertEquals(556, waitForScreen(556, 10000));
        GameLauncher.runFor(1000);
    }

    @Test
    public void theScoreResultsNextGoesOnToTheNextLevelAndAfterTheLastToGameCompleted() throws Exception {
        toPlay();
        GameSession session = (GameSession) engine.getGame().getState();
        LevelSet set = (LevelSet) session.getLevel();
        winTheFirstLevelAndPlayTheSecond();
        // The set has moved to its second level, index 1.
        assertEquals(1, set.getCurrentSubIndex());
        // The second level is the set's last: its next opens game completed (541), which stays on
        // screen (the released results' default request to the main menu no longer replaces it),
        // with both levels holding their results. The second won level first brings the rate
        // prompt (529), whose later button goes on to the results.
        winTheLevelInOneRound(529);
        step("tap", "135", "398");
        assertEquals(540, waitForScreen(540, 10000));
        GameLauncher.runFor(3000);
        step("tap", "297", "57");
        assertEquals(541, waitForScreen(541, 10000));
        GameLauncher.runFor(2000);
        assertEquals(541, waitForScreen(541, 100));
        assertTrue(set.getLevel(0, 0).hasResult());
        assertTrue(set.getLevel(0, 1).hasResult());
        // Its back item answers back and leaves it for the main menu, clearing the
        // finished game; Play opens the level choice again.
        step("key", "back");
        assertEquals(521, waitForScreen(521, 10000));
        // Back leaves a new level set in the session in place of the finished one.
        assertNotSame(set, session.getLevel());
        GameLauncher.runFor(1000);
        // Ends by checking that Play still reaches the level choice after the reset.
        toLevelChoiceForLocks();
    }

    /**
     * A won level's score results count its score up into the total, which shows it as a number;
     * their texts stand centred, inside the screen.
     */
    @Test
    public void theScoreResultsCountTheLevelsScoreIntoATotalInsideTheScreen() throws Exception {
        toPlay();
        WheelMatch match = endLevelMatch();
        winTheLevelInOneRound();
        SceneNode results = engine.getGame().currentNode().getCurrentWidget();
        // The results' model target and TextEntity's chars and length are private; reflection
        // reads the shown text directly.
        Method content = SceneOverlayController.class.getDeclaredMethod("getModelTarget");
        Field chars = TextEntity.class.getDeclaredField("chars");
        Field length = TextEntity.class.getDeclaredField("length");
        content.setAccessible(true);
        chars.setAccessible(true);
        length.setAccessible(true);
        SceneNode texts = (SceneNode) content.invoke(results);
        // Child 1 of the model target is the total.
        TextEntity total = (TextEntity) texts.getChild(1);
        String score = String.valueOf(match.getStepCount());
        String shown = null;
        // Polls up to 10000 ms of game time while the total counts up, taking length characters of
        // the char array as the shown string.
        for (long waited = 0; !score.equals(shown) && waited < 10000; waited += 100) {
            GameLauncher.runFor(100);
            shown = new String((char[]) chars.get(total), 0, length.getInt(total));
        }
        // A score of 0 would make the count-up check say nothing, so the step count must be
        // positive.
        assertTrue(match.getStepCount() > 0);
        assertEquals(score, shown);
        for (int i = 0; i < 4; i++) {
            // The bounds of the first four texts, in the results' space, must lie within the 480
            // by 640 screen.
            BoundingBox box = texts.getChild(i).computeBounds(results, null, new BoundingBox());
            assertTrue(box.minX >= 0 && box.maxX <= 480 && box.minY >= 0 && box.maxY <= 640);
        }
    }

    /**
     * The AppStore catalog's entry for this game gives the store lookup its link, the game's store
     * address. A level won while the last recorded result is a won level's (the second won level
     * here) brings the rate prompt (529) before the score results: its rate button hands the host
     * the view intent for the game's store page, stores "Rated" and goes on to the results.
     */
    @Test
    public void theRatePromptsRateButtonViewsTheGamesStorePage() throws Exception {
        toPlay();
        winTheFirstLevelAndPlayTheSecond();
        winTheLevelInOneRound(529);
        // (135, 365) is the rate button, above the later button at (135, 398).
        step("tap", "135", "365");
        assertEquals(540, waitForScreen(540, 10000));
        // The intent handed to the host, read from the activity's shadow.
        Intent view = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.torvirel.app", view.getDataString());
        // The status is kept in the session's property bag, not in the settings store.
        assertEquals("Rated", engine.getGame().getState().getState().getStringValue("RateAppStatus"));
    }

    /** The lives button that the level choice shows, with its frame (the count and the time to the next life). */
    private LivesWidget livesButton(SceneNode node) {
        // Depth first, the first match wins, and empty child slots give null, as in labelUnder.
        if (node instanceof LivesWidget) {
            return (LivesWidget) node;
        }
        for (int i = 0; node != null && i < node.getChildCapacity(); i++) {
            LivesWidget found = livesButton(node.getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theLevelChoiceShowsTheLivesLeftAndTheirButtonOpensTheRefill() throws Exception {
        toMainMenu();
        PropertyBag prefs = engine.getGame().getState().getState();
        // Two lives, below the maximum, and a last award time of now, so the timer has a wait to
        // show.
        prefs.putInt("LM_NUM_LIVES", 2);
        prefs.putLong("LM_PREVIOUS_AWARD_TIME", System.currentTimeMillis());
        step("key", "back");
        step("tap", "240", "320");
        assertEquals(543, waitForScreen(543, 10000));
        // 1.5 seconds let the lives button build its frame.
        GameLauncher.runFor(1500);
        // Top right: the lives icon, the count (the catalog's marker fills its text) and the time
        // to the next life.
        LivesWidget lives = livesButton(engine.getGame().currentNode().getCurrentWidget());
        assertNotNull(lives);
        assertTrue(lives.getTarget() instanceof TimerWidget);
        // The count is shown as the frame index of child 2, here 2 for two lives; child 1, the
        // time text, must hold characters.
        assertEquals(2, ((TextEntity) lives.getTarget().getChildAt(2)).getFrameIndex());
        assertTrue(((TextEntity) lives.getTarget().getChildAt(1)).getLength() > 0);
        // Below the maximum, a tap on it opens the refill product (530), which back closes.
        step("tap", "445", "45");
        GameLauncher.runFor(1500);
        assertTrue(livesScreenHolds(PurchaseProductScene.class));
        step("key", "back");
        // Back closes the refill product and leaves the level choice.
        GameLauncher.runFor(1500);
        assertTrue(!livesScreenHolds(PurchaseProductScene.class));
        // With lives left, the first level opens.
        step("tap", "272", "14");
        assertEquals(556, waitForScreen(556, 10000));
    }
}
