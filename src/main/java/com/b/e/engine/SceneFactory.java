/*
 * Lists what the engine needs from a platform: a version number, the BaseScene, and objects built
 * for a given engine (a RenderPipeline, a SceneBase, an AudioMixer, an AdCache, a PurchaseManager,
 * a RenderHost and a SocialButtonBase per asset name). It also declares an AppTracker built from a
 * resource bank, getters for an Updatable, a StoreKeyLookup and a ControlBase, an initialize call
 * taking the engine, and dispose.
 */
package com.b.e.engine;

import com.dalravik.bank.AudioMixer;
import com.b.e.view.ControlBase;
import com.zaldarel.draw.RenderHost;
import com.b.e.n.scene.RenderPipeline;
import com.b.e.q.scene2.Updatable;
import com.b.e.mediation.AdCache;
import com.b.e.purchase.PurchaseManager;
import com.b.e.resource.ResourceBank;
import com.b.e.social.SocialButtonBase;
import com.app.engine.analytics.AppTracker;
import com.b.e.scene2.SceneBase;

public interface SceneFactory {
    int getVersion();

    BaseScene createScene(GameEngine gameEngine);

    void initialize(GameEngine gameEngine);

    RenderPipeline createStereoDisplay(GameEngine gameEngine);

    SceneBase createAudioManager(GameEngine gameEngine);

    AudioMixer createRenderConfig(GameEngine gameEngine);

    AdCache createAdvertSession(GameEngine gameEngine);

    PurchaseManager createEventRouter(GameEngine gameEngine);

    AppTracker createStorage(ResourceBank resourceBank);

    RenderHost createOverlayLayer(GameEngine gameEngine);

    Updatable getAssetLoader();

    /** The platform's asset loader, the same as getAssetLoader. */
    default Updatable getAssets() {
        return getAssetLoader();
    }

    StoreKeyLookup getFactoryRegistry();

    SocialButtonBase loadAsset(GameEngine gameEngine, String asset);

    void dispose();

    ControlBase getPlatformInfo();
}
