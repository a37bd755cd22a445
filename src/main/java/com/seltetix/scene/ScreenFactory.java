/*
 * Static factory that wires the game together. It builds the ad-driven prompt group with an
 * optional more-games menu, the cards game and its scene, and the two store menus chosen by id. It
 * also sets engine graphics and texture options.
 */
package com.seltetix.scene;

import com.b.e.mediation.AdAdapter;
import com.b.e.mediation.AdCache;
import com.b.e.mediation.AdPlacement;
import com.b.e.engine.BaseScene;
import com.b.e.engine.GameEngine;
import com.b.e.aa.cache.ResourceCatalog;
import com.b.e.n.scene.RenderPipeline;
import com.b.e.purchase.ProductStore;
import com.app.core.pairs.PairSet;
import com.b.e.scene.Scene;
import com.game.app.ui.cards.CardsScreen;
import com.game.app.ui.cards.CardsGame;

public abstract class ScreenFactory
{
    //**** Members *******************************************************************************************

    public static final PairSet lockedItems = new PairSet(new int[] {
        1612, 0
    });

    public static final PairSet customItems = null;

    //**** Methods *******************************************************************************************

    public static AdCache createGame(GameEngine app, PairSet data)
    {
        // When the data yields no placements, the prompt group is built without a more-games
        // module.
        final AdAdapter privacy = createEffects(app, data);
        final AdCache game = new GameLevel(app);
        // Privacy flags are set on every group, whether or not placements exist.
        game.setPrivacy(true, true);
        if (privacy != null) {
            game.addModule(privacy);
        }
        return game;
    }

    /**
     * The game's first scene, the cards game, with the locales it offers.
     */
    public static BaseScene createGame(GameEngine app, String locales)
    {
        final BaseScene game = new CardsGame(app);
        setLocaleOption(game, locales);
        return game;
    }

    public static ProductStore createMenu(GameEngine app, int menuID, String screenID)
    {
        // Menu 0 is the ad-removal store and 1 the options store; any other id returns null, which
        // callers must check.
        switch (menuID)
        {
            case 0:
            {
                return new RemoveAdsMenu(app, screenID);
            }
            case 1:
            {
                return new OptionsMenu(app, screenID);
            }
        }
        return null;
    }

    protected static void setLocaleOption(BaseScene screen, String screenID)
    {
        // A null locale list leaves LOCALES_ENABLED unset instead of storing null.
        if (screenID != null) {
            screen.getProperties().putObject("LOCALES_ENABLED", (Object) screenID);
        }
    }

    //**** Application Methods *********************************************************************************

    public static void configureGraphics(GameEngine app)
    {
        final ResourceCatalog gfx = app.getCommandPipeline();
        // The OR keeps existing pipeline flags and adds bit 2, e.g. flags 5 become 7.
        gfx.setFlags(gfx.getFlags() | 2);

        app.getFeatureModule().setScaleFactor(0.5525f);
    }

    public static void configureTextures(RenderPipeline tm)
    {
        tm.getDrawList().putBoolean("tex2DAlphaPremultiplyPreferred", true);
    }

    /**
     * The game's scene factory, the engine's display element: the cards variant of SeltetixScene.
     */
    public static Scene createElementFactory(GameEngine app)
    {
        return new CardsScreen(app);
    }

    private static AdAdapter createEffects(GameEngine app, PairSet data)
    {
        AdPlacement[] dataList = AdPlacement.fromDataList(data);
        // fromDataList may return null; createGame then skips the module.
        if (dataList == null) {
            return null;
        }
        return new EffectChain(app, dataList);
    }
}
