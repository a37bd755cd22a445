package com.b.e.c.game;

import com.app.engine.assets.AssetBank;
import com.app.engine.assets.path.AssetPath;
import com.app.engine.assets.strings.StringCatalog;
import com.app.engine.core.AppBase;
import com.app.engine.gui.screen.menu.MenuScreen;
import com.app.engine.ids.IdPaths;
import com.app.engine.level.LevelKeys;
import com.app.engine.level.LevelLoader;
import com.app.engine.level.World;

/**
 * Base screen for a game that keeps at most one current level in its GameSession and ties that
 * level's world to screen entry and exit.
 */
public abstract class BaseGameScreen extends AppBase implements com.app.engine.level.LevelHost {

    private final com.app.engine.ui.Controller controller;
    private int startLevelId = 521;

    public BaseGameScreen(com.app.engine.core.AppContext context) {
        super(context);

        controller = createController(context);

        StringCatalog catalog = context.getStrings();
        catalog.add(AssetPath.resolvePath("assets", "SkeletonAppCore", null));
        catalog.add(AssetPath.resolvePath(
                "assets", "Publisher", null));

        // The level loader is registered only when at least one content pack exists, so without
        // packs no level assets are loaded through the bank.
        if (context.getContentPacks().count() > 0) {
            AssetBank bank = context.getAssetBank();
            bank.registerLoader(new LevelLoader(bank, this));
        }
    }

    public final com.app.engine.level.Level getCurrentLevel() {
        GameSession session = (GameSession) getState();
        return (session == null) ? null : session.getLevel();
    }

    /**
     * Loads a level only when the session holds none. It assumes the state is a non-null
     * GameSession.
     */
    public void loadSavedLevel() {
        GameSession session = (GameSession) getState();
        com.app.engine.level.Level level = session.getLevel();
        if (level == null) {
            com.app.engine.core.AppContext context = this.getContext();
            context.getMainScreen().refresh();
            int gameMode = session.getSettings().getIntValue("GAME_MODE");
            // A stored mode at or above the configured mode count falls back to mode 0. With
            // NUM_GAME_MODES at 2, a saved mode of 5 loads mode 0. Negative values pass through
            // unchanged.
            if(gameMode >= getController().getConfig().getIntValue("NUM_GAME_MODES")){gameMode = 0;}
            loadLevel(gameMode);
        }
    }

    /**
     * Disposes the level first, then clears it from the session, then unloads the controller's
     * assets. Calling it again does nothing, because the level is already null.
     */
    public void clearCurrentLevel() {
        GameSession session = (GameSession) getState();
        com.app.engine.level.Level level = session.getLevel();
        if (level != null) {
            level.dispose();
            session.setLevel(null);
            getController().unloadAssets(getContext().getAssetBank());
        }
    }

    public abstract com.app.engine.ui.Controller createController(com.app.engine.core.AppContext context);

    /**
     * Closes the level without stopping its tracker, and the level object stays in the session.
     */
    public final void restartStartLevel() {
        closeLevel(false);
    }

    public void startTutorial() {
        // The status is reset to 0 before closing, so isLevelFlagged reports false until it is set
        // to 2 again.
        getState().getStore().putInt(LevelKeys.STATUS, 0);
        closeLevel(true);
        pushDefault(new com.app.engine.core.ScreenRequest(1, new com.app.engine.core.ScreenParams(556)));
    }

    public void unloadLevel() {
        closeLevel(true);
        pushDefault(new com.app.engine.core.ScreenRequest(4, new com.app.engine.core.ScreenParams(getStartLevelId())));
    }

    public final int getStartLevelId() {
        return startLevelId;
    }

    /**
     * True only when the stored status is 2, a level id is stored, and that level's info carries
     * flag 16. The cast fails if the current level is not a LevelCollection.
     */
    public boolean isLevelFlagged() {
        GameSession session = (GameSession) getState();
        com.app.engine.data.DataStore store = session.getStore();
        int status = store.getInt(LevelKeys.STATUS, 0);
        int levelId = store.getInt(LevelKeys.buildKey("LEVEL", "INTID"), -1);
        if ((status != 2) || (levelId == -1)) {
            return false;
        }
        com.app.engine.level.LevelCollection gameState = (com.app.engine.level.LevelCollection) session.getLevel();
        return (gameState != null) && gameState.getLevelInfo(levelId).hasFlag(16);
    }

    /**
     * @return true if a prompt is due, else false.
     */
    protected boolean isRatePromptDue() {
        // The prompt needs flag 16 of EXTERNAL_LINKS_ENABLED and a market URL. Otherwise it is
        // never due.
        if (getSettings().hasFlag("EXTERNAL_LINKS_ENABLED", 16)) {
            com.app.engine.core.AppContext context = getContext();
            com.app.engine.core.MarketInfo actor = context.getMarketInfo();
            if ((actor != null) && (actor.getUrl() != null)) {
                return PromptScheduler.isDue(context,
                        "RateAppStatus",
                        "RateAppPromptTimeLast",
                        "RATE_APP_PROMPT_LATER_DURATION",
                        null,
                        "RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED");
            }
        }
        return false;
    }

    public boolean canShowRatePrompt() {
        return isLevelFlagged() && isRatePromptDue();
    }

    public void recordRatePromptTime() {
        com.app.engine.data.DataStore store = getState().getStore();
        // The time is in wall-clock milliseconds. The session default of Long.MIN_VALUE stands for
        // a prompt that has never been shown.
        long timestamp = System.currentTimeMillis();
        store.putLong("RateAppPromptTimeLast", timestamp);
    }

    /**
     * The level is bound and refreshed before it is stored, and setLevel then restores and
     * refreshes it again. The main screen is assumed to be a MenuScreen.
     */
    protected com.app.engine.level.Level loadLevel(int id) {
        com.app.engine.level.Level level = createLevel(id);
        com.app.engine.binding.BindContext bindContext = getContext().getBindContext();
        if (bindContext != null) {
            level.bind(bindContext);
        }
        level.refresh();
        ((GameSession) getState()).setLevel(level);
        MenuScreen mainScreen = (MenuScreen) getContext().getMainScreen();
        mainScreen.setLevel(level);

        // The controller is cast to LevelController only when the level is a collection.
        if (level instanceof com.app.engine.level.LevelCollection) {
            ((com.app.engine.level.LevelController) getController()).setLevels((com.app.engine.level.LevelCollection) level);
        }
        return level;
    }

    @Override
    protected final void enterScreen(AssetBank bank, com.app.engine.core.ScreenMode changes) {
        // The level is refreshed before the base entry, then read again afterwards, because
        // super.enterScreen may replace it.
        com.app.engine.level.Level level = getCurrentLevel();
        if (level != null) {
            level.refresh();
        }
        super.enterScreen(bank, changes);

        level = getCurrentLevel();

        com.app.engine.ids.IdPath eventArgs = null;
        if (level != null) {
            World demo = level.getWorld();
            boolean demoSelected = false;
            // Fall back to the demo world when the level has no world of its own.
            if ((demo == null) && getSettings().getBoolean("DEMO_WORLD_ENABLED")) {
                level.selectWorld(1);
                demo = level.getWorld();
                demoSelected = true;
            }
            if (demo != null) {
                eventArgs = level.getEntryPath();

                // Start the world on screen 556, or whenever the demo world was just selected.
                if (IdPaths.matches(changes.getPath(), 556, -2) || demoSelected) {
                    demo.start(bank, getContext().getScene(), eventArgs);
                }
            }
        }
        // The controller always gets a non-null path and falls back to IdPath.EMPTY.
        if (eventArgs == null) {
            eventArgs = com.app.engine.ids.IdPath.EMPTY;
        }
        if ((controller != null) && changes.hasAnyBit(3, 1)) {
            controller.enter(bank, eventArgs);
        }
    }

    @Override
    protected void initDefaults(com.app.engine.data.DataStore defaults) {
        super.initDefaults(defaults);
        defaults.putInt("NUM_DIFFICULTIES", 1);
        defaults.putBoolean("OPTION_SET_DIFFICULTY_ENABLED", false);
        defaults.putBoolean("OPTION_SET_CONTROL_ELEMENTS_ENABLED", false);
        defaults.putBoolean("TUTORIAL_ENABLED", false);
        defaults.putBoolean("AUDIO_CONTROL_SINGLE", false);
        defaults.putBoolean("OPTIONS_SCREEN_ENABLED", true);
        defaults.putBoolean("SETTINGS_SCREEN_ENABLED", false);
        defaults.putInt("MAINSCREEN_SOCIALCLIENT_BUTTON_FLAGS", 0);
        // This value is overwritten by the next line, so the stored default is 0.
        defaults.putInt("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS", 197);
        defaults.putInt("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS", 0);
        defaults.putBoolean("SUPPORT_SCREEN_ENABLED", true);
        defaults.putBoolean("DEMO_WORLD_ENABLED", false);
        // 108000000 ms is 30 hours. The done duration of 2592000000 ms below is 30 days.
        defaults.putLong("RATE_APP_PROMPT_LATER_DURATION", 108000000L);
        defaults.putInt("RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED", 3);
        defaults.putLong("MORE_GAMES_PROMPT_LATER_DURATION", 108000000L);
        defaults.putLong("MORE_GAMES_PROMPT_DONE_DURATION", 2592000000L);
        defaults.putInt("MORE_GAMES_PROMPT_LATER_NUM_LEVELS_COMPLETED", 3);
        defaults.putValue("SCREEN_FIRST", new com.app.engine.core.ScreenRequest(1, new com.app.engine.core.ScreenParams(565)));
        defaults.putFloat("AVATAR_BSTAT_HEIGHT", 1.65F);
    }

    @Override
    protected void destroy() {
        // The base is destroyed before the level and the controller are released.
        super.destroy();
        clearCurrentLevel();
        if (controller != null) {
            controller.dispose();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected com.app.engine.core.Settings createSettings() {
        return new DisplaySettings(this);
    }

    @Override
    protected com.app.engine.core.Factory createFactory() {
        return new ObjectFactory(this);
    }

    /**
     * Rendering is suppressed while the current world lacks flag 16 in group 3.
     */
    @Override
    protected boolean isRenderable() {
        boolean isRendered = super.isRenderable();
        if(isRendered) {
            com.app.engine.level.Level level = getCurrentLevel();
            if(level != null) {
                World demo = level.getWorld();
                if((demo != null) && !demo.hasAnyBit(3, 16)) {
                    isRendered = false;
                }
            }
        }
        return isRendered;
    }

    /**
     * Assumes a level is present, and throws otherwise. When destroy is true, the tracker is
     * stopped only while the world is active, and a null world throws.
     */
    public void closeLevel(boolean destroy) {
        GameSession session = (GameSession) getState();
        com.app.engine.level.Level level = session.getLevel();
        if (destroy) {
            com.app.engine.level.LevelTracker contacts = level.getTracker();
            if ((contacts != null) && level.getWorld().isActive()) {
                contacts.stop();
                contacts.setActive(false);
            }
        }
        level.reset();
        // The session is cleared between reset and refresh, so refresh sees the cleared state.
        session.clear();
        level.refresh();
        getContext().getScene().invalidate();
    }

    @Override
    protected com.app.engine.core.AppState createState(String id) {
        return new GameSession(getContext(), id, createSettings());
    }

    @Override
    public abstract com.app.engine.level.Level createLevel(int id);

    @Override
    protected final void exitScreen(AssetBank bank, com.app.engine.core.ScreenMode changes) {
        // The base exit runs first. The controller then exits only under flag 1 of group 3 and, as
        // a LevelController, also releases its levels.
        super.exitScreen(bank, changes);
        if ((controller != null) && changes.hasAnyBit(3, 1)) {
            controller.exit(bank);
            if(controller instanceof com.app.engine.level.LevelController){
                ((com.app.engine.level.LevelController) controller).release();
            }
        }
        com.app.engine.level.Level level = getCurrentLevel();
        if (level != null) {
            World demo = level.getWorld();
            // A transient change keeps the world running. A stopped world is unloaded only when no
            // users remain.
            if ((demo != null) && !changes.isTransient() && demo.hasAnyBit(3, 32)) {
                demo.stop(bank);
                if (demo.getUserCount() == 0) {
                    demo.unload();
                }
            }
        }
    }

    public final com.app.engine.ui.Controller getController() {
        return controller;
    }
}
