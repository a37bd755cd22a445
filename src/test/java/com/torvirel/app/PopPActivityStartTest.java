package com.torvirel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.b.e.engine.AppScreen;
import com.b.e.engine.GameEngine;
import com.b.e.n.text.BitmapFont;
import com.b.e.n.text.GlyphInfo;
import com.b.e.scene.SceneNode;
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
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.TextEntity;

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
        int[] pixels = image.getIntPixels();
        for (char c : text.toString().replace(" ", "").toCharArray()) {
            GlyphInfo glyph = face.findGlyph(c);
            assertNotNull(glyph);
            boolean drawn = false;
            for (int y = glyph.srcY; y < glyph.srcY + glyph.height; y++) {
                for (int x = glyph.srcX; x < glyph.srcX + glyph.width; x++) {
                    drawn |= pixels[y * image.getWidth() + x] != pixels[glyph.srcY * image.getWidth() + glyph.srcX];
                }
            }
            assertTrue(drawn);
        }
    }

    /** The distinct colours of the last frame shown, in the rows from 30% to 80% of its height. */
    private int worldColoursShown() {
        int[] size = new int[2];
        int[] frame = ShadowGles20Device.shownFrame(size);
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int i = size[0] * (size[1] * 3 / 10); frame != null && i < size[0] * (size[1] * 8 / 10); i++) {
            colours.add(frame[i] & 0xffffff);
        }
        return colours.size();
    }

    @Test
    public void playShowsTheLevelsWorldBehindItsControls() throws Exception {
        toPlay();
        // The table, the wheel with its cards and the spinner show where the stage has no controls.
        assertTrue(worldColoursShown() >= 4);
    }
}
