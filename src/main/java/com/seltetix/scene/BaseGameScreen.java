/*
 * Adapts the engine's game screen for this game. The constructor sets option mode 1, and loaded
 * levels are cast to WheelLogic. Audio goes through a GameRenderer, and populateDefaults overrides
 * property defaults after the parent has filled them. On entry, the scene receives the purchase
 * manager when one exists. The "DEFAULT" flag name is then applied to both the controller and the
 * scene's color theme.
 */
package com.seltetix.scene;

import com.b.e.engine.AppScreen;
import com.b.e.engine.GameEngine;
import com.game.level.SavedGame;
import com.b.e.scene.SceneNode;
import com.b.e.props.PropertyBag;
import com.dalravik.bank.AudioMixer;
import com.dalravik.bank.Renderer;
import com.b.e.purchase.PurchaseManager;
import com.b.e.scene2.Animator;
import com.studio.app.game.cards.GameScreen;
import com.app.game.wheel.WheelLogic;

public abstract class BaseGameScreen extends com.b.e.c.game.BaseGameScreen
{
    public BaseGameScreen(GameEngine engine)
    {
        super(engine);
        // This runs after super, so mode 1 replaces whatever the parent set.
        engine.getOptions().setMode(1);
    }

    //**** CoreGameScreen ************************************************************************************

    @Override
    public SavedGame loadLevel(int gameType)
    {
        // The cast throws ClassCastException if the parent returns anything other than a
        // WheelLogic; the match itself is returned unchanged.
        final WheelLogic match = (WheelLogic) super.loadLevel(gameType);
        return match;
    }

    //**** CoreGameScreen (Factory Methods) ******************************************************************

    @Override
    protected Renderer createRenderer(AudioMixer device)
    {
        // Each renderer is a GameRenderer sound bank bound to the given device.
        return new GameRenderer(device);
    }

    //**** AppScreen (Callbacks) ******************************************************************************

    @Override
    protected void onNodeReady(AppScreen screenNode)
    {
        super.onNodeReady(screenNode);

        // Clear the root animator's mask when the current widget has key 565
        if (screenNode.getCurrentWidget().getKey() == 565)
        {
            // When createMenu returns null, or an animator without a base, the mask is left
            // untouched.
            final Animator root = screenNode.getRootWidget().createMenu();
            if ((root != null) && (root.getBase() != null)) {
                root.setMask((SceneNode) null);
            }
        }
    }

    //**** CoreGameScreen (Defaults) **************************************************************************

    @Override
    protected void populateDefaults(PropertyBag defaults)
    {
        // The parent's defaults are filled first, so every put below overrides them. The
        // settings-flags mask reads the parent's value, e.g. 0xFF becomes 0x7F.
        super.populateDefaults(defaults);

        defaults.putBoolean("STEREO_3D_ENABLED", false);
        defaults.putBoolean("OPTIONS_RESET_TO_DEFAULTS_ENABLED", false);
        defaults.putBoolean("AUDIO_CONTROL_SINGLE", true);
        defaults.putBoolean("OPTIONS_SCREEN_ENABLED", false);
        defaults.putBoolean("SETTINGS_SCREEN_ENABLED", true);

        // Social client buttons on main screen disabled
        defaults.putInt("MAINSCREEN_SOCIALCLIENT_BUTTON_FLAGS", 0);

        // Clear flag 0x80 of the social client buttons on the settings screen
        defaults.putInt("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS", defaults.getIntValue("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS") & ~0x80);

        defaults.putBoolean("DEMO_WORLD_ENABLED", true);

        defaults.putInt("RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED", 0);
        defaults.putInt("MORE_GAMES_PROMPT_LATER_NUM_LEVELS_COMPLETED", 0);
        defaults.putInt("FRAME_RATE", 60);
    }

    /**
     * Both casts throw ClassCastException if the controller or the display element is of another
     * type.
     */
    protected void mapFlagName(String flag)
    {
        ((GameScreen) getController()).mapFlagName(flag);
        ((SeltetixScene) getContext().getDisplayElement()).applyColorTheme(flag);
    }

    //**** CoreGameScreen (Callbacks) *************************************************************************

    @Override
    protected void enter()
    {
        // The purchase manager may be null; then the scene's onReady is skipped, but the default
        // flag mapping still applies.
        super.enter();

        final GameEngine engine = getContext();
        final SeltetixScene scene = (SeltetixScene) engine.getDisplayElement();

        final PurchaseManager sensor = engine.getSensorManager();
        if (sensor != null) {
            scene.onReady(sensor);
        }
        mapFlagName("DEFAULT");
    }
}
