/*
 * Supplies the game engine's platform services by overriding the base activity's factory hooks:
 * social sign-in, app tracking, rendering, scenes, ads, billing and the start scene. Most hooks
 * hand construction to ScreenFactory and return the result to the engine. The render and purchase
 * hooks cast the engine to ActivityHolder, so the engine passed in must also be one.
 */
package com.torvirel.app;

import com.seltetix.scene.ScreenFactory;
import com.framework.android.activity.ActivityHolder;
import com.framework.android.activity.BaseActivity;
import com.framework.android.activity.RenderFactory;
import com.b.a.ads.AdTrackingHelper;
import com.game.android.ads.admob.consent.ConsentAdMobAdapter;
import com.b.a.billing.GooglePlayBilling;
import com.b.a.social.playgames.PlayGamesService;
import com.framework.android.tracking.AppTrackerImpl;
import com.b.e.mediation.AdCache;
import com.b.e.mediation.AdPlacement;
import com.b.e.resource.ResourceBank;
import com.b.e.engine.GameEngine;
import com.b.e.engine.BaseScene;
import com.b.e.locale.LocaleUtils;
import com.b.e.purchase.PurchaseManager;
import com.b.e.n.scene.RenderPipeline;
import com.b.e.social.SocialButtonBase;
import com.app.engine.analytics.AppTracker;
import com.b.e.scene.Scene;

public class PopPActivity extends BaseActivity {
    @Override
    public SocialButtonBase createSocialButton(GameEngine game, String id) {
        // A null id throws here. Only "GOOGLE" gets a Play Games service with auto sign-in and the
        // sign-in prompt turned on, and any other id goes to the base class.
        if (id.equals("GOOGLE")) {
            PlayGamesService service = new PlayGamesService(game, this);
            service.setAutoSignIn(true);
            service.setShowSignInPrompt(true);
            return service;
        }
        return super.createSocialButton(game, id);
    }

    @Override
    public AppTracker createAppTracker(ResourceBank service) {
        return new AppTrackerImpl(service, this);
    }

    @Override
    public RenderPipeline createRenderPipeline(GameEngine game) {
        // Throws ClassCastException if the engine is not also an ActivityHolder.
        RenderPipeline pipeline = RenderFactory.createPipeline((ActivityHolder) game);
        ScreenFactory.configureTextures(pipeline);
        return pipeline;
    }

    @Override
    public Scene createScene(GameEngine game) {
        return ScreenFactory.createElementFactory(game);
    }

    @Override
    public int getFeatureFlags() {
        return 0;
    }

    @Override
    public AdCache createAdCache(GameEngine game) {
        // The cache is built first and the AdMob module is added to it, so the cache handed to ad
        // tracking below already holds that module.
        AdCache adCache = ScreenFactory.createGame(game, ScreenFactory.lockedItems);
        // The app id is read from string resources, and two placements are registered with the
        // module.
        adCache.addModule(new ConsentAdMobAdapter(game,
                getResources().getString(R.string.admob_app_id),
                "YOUR_PUBLISHER_ID",
                new AdPlacement[]{
                        new AdPlacement(1612, "YOUR_AD_UNIT_ID_1", 3, 1.0F),
                        new AdPlacement(1611, "YOUR_AD_UNIT_ID_2", 3, 1.0F)
                },
                this));

        AdTrackingHelper.requestAdTracking(game, this, adCache);

        return adCache;
    }

    @Override
    public PurchaseManager createPurchaseManager(GameEngine game) {
        // Same ActivityHolder cast requirement as the render pipeline.
        return new GooglePlayBilling((ActivityHolder) game, ScreenFactory.createMenu(game, 0, null));
    }

    @Override
    public void onCreated(GameEngine game) {
        super.onCreated(game);
        // Graphics are configured only after the base class has finished its own setup.
        ScreenFactory.configureGraphics(game);
    }

    @Override
    public BaseScene createStartScene(GameEngine game) {
        return ScreenFactory.createGame(game, LocaleUtils.supportedLocales());
    }
}
