/*
 * The Android activity that owns the game. onCreate builds the Platform, then the AndroidGame,
 * whose construction calls back through the Platform into this activity's hooks, and then starts
 * the game loop on its own thread. Each lifecycle callback is passed to the game: after super on
 * the way up, before super on the way down. On destroy the loop is asked to exit and joined before
 * the game is disposed. Subclasses supply the scenes and may override the hooks for services such
 * as ads, purchases, social buttons and tracking.
 */
package com.framework.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.app.engine.analytics.AppTracker;
import com.b.a.social.facebook.FacebookAppLinkHandler;
import com.b.e.engine.BaseScene;
import com.b.e.engine.GameEngine;
import com.b.e.engine.SceneFactory;
import com.b.e.engine.StoreKeyLookup;
import com.b.e.mediation.AdCache;
import com.b.e.n.scene.RenderPipeline;
import com.b.e.purchase.PurchaseManager;
import com.b.e.q.scene2.Updatable;
import com.b.e.resource.ResourceBank;
import com.b.e.scene.Scene;
import com.b.e.scene2.SceneBase;
import com.b.e.social.SocialButtonBase;
import com.b.e.social.SocialManager;
import com.b.e.view.ControlBase;
import com.dalravik.bank.AudioMixer;
import com.engine.android.audio.AudioFocusController;
import com.game.android.activity.ActivityResultListener;
import com.game.platform.view.ActivityViewRoot;
import com.game.platform.view.canvas.CanvasFactory;
import com.zaldarel.draw.RenderHost;

/**
 * The activity that hosts a game: it creates the engine, which asks it for each of its services
 * through the hooks below, runs the game loop and hands the activity's lifecycle to the engine.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Created before the game, because the game's constructor reads it through getPlatform.
     */
    private Platform platform;
    private AndroidGame game;
    private Thread loop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flags are added to the window before the game is built; subclasses choose them through
        // getFeatureFlags.
        getWindow().addFlags(getFeatureFlags());
        platform = new Platform(this);
        game = new AndroidGame(this);
        // The loop thread starts only after the game is fully constructed.
        loop = new Thread(game, "GameLoop");
        loop.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        game.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        game.onResume();
    }

    @Override
    protected void onPause() {
        game.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        game.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        game.requestExit();
        try {
            // join waits until run has returned, so dispose never overlaps a frame on the loop
            // thread.
            loop.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and then goes on to dispose the game.
            Thread.currentThread().interrupt();
        }
        game.dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SocialManager services = game.getSocialManager();
        // Services are asked in slot order. The first ActivityResultListener that returns true
        // takes the result, and the result reaches super only when none does.
        for (int n = 0; n < services.getSlotCount(); ++n) {
            SocialButtonBase service = services.getSlot(n);
            if (service instanceof ActivityResultListener
                    && ((ActivityResultListener) service).onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    final Platform getPlatform() {
        return platform;
    }

    /** The running game. */
    public final GameEngine getGame() {
        return game;
    }

    final String getVersionName() {
        PackageInfo info = getPackageInfo();
        // Null when the package manager does not know this package.
        return info != null ? info.versionName : null;
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // ---- hooks: each builds one part of the game when the engine asks for it ----

    /** The social service for a button id (see SocialManager), or null when there is none. */
    public SocialButtonBase createSocialButton(GameEngine game, String id) {
        // id must not be null; only the Facebook code yields a service, and any other id gives
        // null.
        if (id.equals(SocialManager.LOCALE_CODE_FACEBOOK)) {
            return new FacebookAppLinkHandler(game, this);
        }
        return null;
    }

    public AppTracker createAppTracker(ResourceBank service) {
        return new AppTracker(service);
    }

    /** The 3D render pipeline, or null to draw through the canvas. */
    public RenderPipeline createRenderPipeline(GameEngine game) {
        // The cast holds for the AndroidGame that this activity creates.
        return RenderFactory.createPipeline((ActivityHolder) game);
    }

    /** The scene that builds the game's views. */
    public abstract Scene createScene(GameEngine game);

    /** Window flags (WindowManager.LayoutParams) that the activity sets on creation. */
    public int getFeatureFlags() {
        // Fullscreen by default; subclasses may return other WindowManager flags, which onCreate
        // adds to the window.
        return WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    public AdCache createAdCache(GameEngine game) {
        // Null means the game gets no ad cache unless a subclass supplies one.
        return null;
    }

    public PurchaseManager createPurchaseManager(GameEngine game) {
        return null;
    }

    /** Called once the game's services exist, before its first scene is made. */
    public void onCreated(GameEngine game) {
        AppTracker tracker = game.getAnalytics();
        // The tracker can be absent, for example when createAppTracker is overridden to return
        // null.
        if (tracker != null) {
            tracker.loadSettings();
        }
    }

    /** The game's first scene. */
    public abstract BaseScene createStartScene(GameEngine game);

    /**
     * What the engine asks of its platform, answered by the activity's hooks and its Android
     * services.
     */
    static final class Platform implements SceneFactory {
        /**
         * Not final, so that dispose can drop it.
         */
        private BaseActivity activity;
        private final ActivityViewRoot viewRoot;

        Platform(BaseActivity activity) {
            this.activity = activity;
            // Built once per Platform; every getPlatformInfo call returns this same view root.
            this.viewRoot = new ActivityViewRoot(activity, false, true);
        }

        BaseActivity getActivity() {
            return activity;
        }

        @Override
        public int getVersion() {
            PackageInfo info = activity.getPackageInfo();
            // 0 when the package info cannot be read.
            return info != null ? info.versionCode : 0;
        }

        @Override
        public BaseScene createScene(GameEngine gameEngine) {
            // The platform's hook names differ from the activity's; each forwards to the activity
            // method it calls, so createScene here gives the start scene.
            return activity.createStartScene(gameEngine);
        }

        @Override
        public void initialize(GameEngine gameEngine) {
            // The render pipeline starts once the engine holds it, so that its renderer and camera
            // exist when the game's first scene is entered.
            if (gameEngine.getStereoModule() != null) {
                gameEngine.getStereoModule().start();
            }
            activity.onCreated(gameEngine);
        }

        @Override
        public RenderPipeline createStereoDisplay(GameEngine gameEngine) {
            return activity.createRenderPipeline(gameEngine);
        }

        @Override
        public SceneBase createAudioManager(GameEngine gameEngine) {
            // The activity's createScene result must be a SceneBase, or this cast throws
            // ClassCastException.
            return (SceneBase) activity.createScene(gameEngine);
        }

        @Override
        public AudioMixer createRenderConfig(GameEngine gameEngine) {
            return new AudioFocusController(gameEngine, activity);
        }

        @Override
        public AdCache createAdvertSession(GameEngine gameEngine) {
            return activity.createAdCache(gameEngine);
        }

        @Override
        public PurchaseManager createEventRouter(GameEngine gameEngine) {
            return activity.createPurchaseManager(gameEngine);
        }

        @Override
        public AppTracker createStorage(ResourceBank resourceBank) {
            return activity.createAppTracker(resourceBank);
        }

        @Override
        public RenderHost createOverlayLayer(GameEngine gameEngine) {
            return new CanvasFactory(gameEngine, activity);
        }

        @Override
        public Updatable getAssetLoader() {
            return null;
        }

        @Override
        public StoreKeyLookup getFactoryRegistry() {
            // A new lookup is built on every call.
            return new StoreKeyLookup(0);
        }

        @Override
        public SocialButtonBase loadAsset(GameEngine gameEngine, String asset) {
            return activity.createSocialButton(gameEngine, asset);
        }

        @Override
        public void dispose() {
            // Drops the activity reference; the forwarding methods called after this throw
            // NullPointerException, while getPlatformInfo still works.
            activity = null;
        }

        @Override
        public ControlBase getPlatformInfo() {
            return viewRoot;
        }
    }
}
