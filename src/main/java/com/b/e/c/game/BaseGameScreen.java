package com.b.e.c.game;

import com.b.e.resource.ResourceBank;
import com.b.e.aa.uri.UriUtils;
import com.b.e.aa.cache.ResourceCatalog;
import com.b.e.engine.AppScreen;
import com.b.e.engine.BaseScene;
import com.b.e.engine.GameEngine;
import com.b.e.engine.GameSettings;
import com.b.e.engine.PersistentState;
import com.b.e.engine.ScreenConfig;
import com.b.e.engine.ScreenEvent;
import com.b.e.engine.ScreenFactory;
import com.b.e.engine.StoreKeyLookup;
import com.b.e.props.PropertyBag;
import com.app.core.pairs.PairSet;
import com.app.scene.SplashScene;
import com.game.level.GameSaveStore;
import com.game.level.LifeManager;
import com.game.level.LevelManager;
import com.game.level.LevelSet;
import com.game.level.SavedGame;
import com.game.level.SavedGameFactory;
import com.game.level.Scores;
import com.game.level.GameWorld;

/**
 * Base screen for a game that keeps at most one current level in its GameSession and ties that
 * level's world to screen entry and exit.
 */
public abstract class BaseGameScreen extends BaseScene implements SavedGameFactory {

    private final LevelManager controller;
    private int startLevelId = 521;

    public BaseGameScreen(GameEngine context) {
        super(context);

        controller = createController(context);

        ResourceCatalog catalog = context.getCommandPipeline();
        catalog.addResource(UriUtils.resolvePath("assets", "SkeletonAppCore", null));
        catalog.addResource(UriUtils.resolvePath(
                "assets", "Publisher", null));

        // The level loader is registered only when at least one content pack exists, so without
        // packs no level assets are loaded through the bank.
        if (context.getContentPacks().count() > 0) {
            ResourceBank bank = context.getSceneGraph();
            bank.registerLoader(new GameSaveStore(bank, this));
        }
    }

    public final SavedGame getCurrentLevel() {
        GameSession session = (GameSession) getState();
        return (session == null) ? null : session.getLevel();
    }

    /**
     * Loads a level only when the session holds none. It assumes the state is a non-null
     * GameSession.
     */
    public void loadSavedLevel() {
        GameSession session = (GameSession) getState();
        SavedGame level = session.getLevel();
        if (level == null) {
            GameEngine context = this.getContext();
            context.getMainScreen().refresh();
            int gameMode = session.getStore().getIntValue("GAME_MODE");
            // A stored mode at or above the configured mode count falls back to mode 0. With
            // NUM_GAME_MODES at 2, a saved mode of 5 loads mode 0. Negative values pass through
            // unchanged.
            if(gameMode >= getController().getCache().getIntValue("NUM_GAME_MODES")){gameMode = 0;}
            loadLevel(gameMode);
        }
    }

    /**
     * Disposes the level first, then clears it from the session, then unloads the controller's
     * assets. Calling it again does nothing, because the level is already null.
     */
    public void clearCurrentLevel() {
        GameSession session = (GameSession) getState();
        SavedGame level = session.getLevel();
        if (level != null) {
            level.dispose();
            session.setLevel(null);
            getController().attach(getContext().getSceneGraph());
        }
    }

    public abstract LevelManager createController(GameEngine context);

    /**
     * Closes the level without stopping its tracker, and the level object stays in the session.
     */
    public final void restartStartLevel() {
        closeLevel(false);
    }

    public void startTutorial() {
        // The status is reset to 0 before closing, so isLevelFlagged reports false until it is set
        // to 2 again.
        getState().getState().putInt(Scores.RESULT_LOST, 0);
        closeLevel(true);
        pushDefault(new ScreenEvent(1, new ScreenConfig(556)));
    }

    public void unloadLevel() {
        closeLevel(true);
        pushDefault(new ScreenEvent(4, new ScreenConfig(getStartLevelId())));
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
        PropertyBag store = session.getState();
        int status = store.getInt(Scores.RESULT_LOST, 0);
        int levelId = store.getInt(Scores.levelKey("LEVEL", "INTID"), -1);
        if ((status != 2) || (levelId == -1)) {
            return false;
        }
        LevelSet gameState = (LevelSet) session.getLevel();
        return (gameState != null) && gameState.getLevelByIndex(levelId).hasAnyFlag(16);
    }

    /**
     * @return true if a prompt is due, else false.
     */
    protected boolean isRatePromptDue() {
        // The prompt needs flag 16 of EXTERNAL_LINKS_ENABLED and a market URL. Otherwise it is
        // never due.
        if (getProperties().testFlag("EXTERNAL_LINKS_ENABLED", 16)) {
            GameEngine context = getContext();
            StoreKeyLookup actor = context.getUiLayer();
            if ((actor != null) && (actor.getUrl() != null)) {
                return MoreGamesPromptGroup.isMoreGamesPromptDue(context,
                        "RateAppStatus",
                        "RateAppPromptTimeLast",
                        "RATE_APP_PROMPT_LATER_DURATION",
                        null,
                        "RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED");
            }
        }
        return false;
    }

    /**
     * Resets the stored world result, as startTutorial does, and closes the failed world (its
     * life is already lost); the failed-world overlay calls it when it goes away, so the play
     * scene it restarts starts a new world.
     */
    public void clearFailure() {
        getState().getState().putInt(Scores.RESULT_LOST, 0);
        restartStartLevel();
    }

    /**
     * Ads are on while the engine has an ad cache with active modules.
     */
    public boolean isAdEnabled() {
        return (getContext().getSoundManager() != null) && !getContext().getSoundManager().noActiveModules();
    }

    /**
     * An ad falls due on the same terms as the rate prompt.
     */
    public boolean isAdDue() {
        return canShowRatePrompt();
    }

    /**
     * Starts the ad requests of the current screen, so that their networks show them.
     */
    public void showAd() {
        getContext().getSoundManager().showAdverts(currentNode());
    }

    public boolean canShowRatePrompt() {
        return isLevelFlagged() && isRatePromptDue();
    }

    public void recordRatePromptTime() {
        PropertyBag store = getState().getState();
        // The time is in wall-clock milliseconds. The session default of Long.MIN_VALUE stands for
        // a prompt that has never been shown.
        long timestamp = System.currentTimeMillis();
        store.putLong("RateAppPromptTimeLast", timestamp);
    }

    /**
     * The level is refreshed before it is stored, and setLevel then restores and refreshes it
     * again.
     */
    protected SavedGame loadLevel(int id) {
        SavedGame level = loadSave(id);
        level.refresh();
        ((GameSession) getState()).setLevel(level);

        // The controller is cast to LevelController only when the level is a collection.
        if (level instanceof LevelSet) {
            ((LevelManager) getController()).setWorld((LevelSet) level);
        }
        return level;
    }

    @Override
    protected final void attachNode(ResourceBank bank, AppScreen changes) {
        // The level is refreshed before the base entry, then read again afterwards, because
        // super.enterScreen may replace it.
        SavedGame level = getCurrentLevel();
        if (level != null) {
            level.refresh();
        }
        super.attachNode(bank, changes);

        level = getCurrentLevel();

        PairSet eventArgs = null;
        if (level != null) {
            GameWorld demo = level.getTask();
            boolean demoSelected = false;
            // Fall back to the demo world when the level has no world of its own.
            if ((demo == null) && getProperties().getBooleanValue("DEMO_WORLD_ENABLED")) {
                level.startTask(1);
                demo = level.getTask();
                demoSelected = true;
            }
            if (demo != null) {
                eventArgs = level.createTileSet();

                // Start the world on screen 556, or whenever the demo world was just selected.
                if (changes.getCurrentWidget().getKey() == 556 || demoSelected) {
                    demo.finishLoad(bank, getContext().getExtension(), eventArgs);
                }
            }
        }
        // The controller always gets a non-null path and falls back to IdPath.EMPTY.
        if (eventArgs == null) {
            eventArgs = PairSet.EMPTY;
        }
        if ((controller != null) && changes.hasAnyBit(3, 1)) {
            controller.onAttachWith(bank, eventArgs);
        }
    }

    @Override
    protected void populateDefaults(PropertyBag defaults) {
        super.populateDefaults(defaults);
        defaults.putInt("NUM_DIFFICULTIES", 1);
        defaults.putBoolean("OPTION_SET_DIFFICULTY_ENABLED", false);
        defaults.putBoolean("OPTION_SET_CONTROL_ELEMENTS_ENABLED", false);
        defaults.putBoolean("TUTORIAL_ENABLED", false);
        defaults.putBoolean("AUDIO_CONTROL_SINGLE", false);
        defaults.putBoolean("OPTIONS_SCREEN_ENABLED", true);
        defaults.putBoolean("SETTINGS_SCREEN_ENABLED", false);
        defaults.putInt("MAINSCREEN_SOCIALCLIENT_BUTTON_FLAGS", 0);
        defaults.putInt("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS", 197);
        defaults.putBoolean("SUPPORT_SCREEN_ENABLED", true);
        defaults.putBoolean("DEMO_WORLD_ENABLED", false);
        // 108000000 ms is 30 hours. The done duration of 2592000000 ms below is 30 days.
        defaults.putLong("RATE_APP_PROMPT_LATER_DURATION", 108000000L);
        defaults.putInt("RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED", 3);
        defaults.putLong("MORE_GAMES_PROMPT_LATER_DURATION", 108000000L);
        defaults.putLong("MORE_GAMES_PROMPT_DONE_DURATION", 2592000000L);
        defaults.putInt("MORE_GAMES_PROMPT_LATER_NUM_LEVELS_COMPLETED", 3);
        defaults.putObject("SCREEN_FIRST", new ScreenEvent(1, new ScreenConfig(565)));
        defaults.putFloat("AVATAR_BSTAT_HEIGHT", 1.65F);
    }

    @Override
    public void dispose() {
        // The base is destroyed before the level and the controller are released.
        super.dispose();
        clearCurrentLevel();
        if (controller != null) {
            controller.dispose();
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    protected GameSettings createSettings() {
        return new DisplaySettings(this);
    }

    @Override
    protected ScreenFactory createFactory() {
        return new ObjectFactory(this);
    }

    /**
     * Rendering is suppressed while the current world lacks flag 16 in group 3.
     */
    @Override
    protected boolean shouldRender() {
        boolean isRendered = super.shouldRender();
        if(isRendered) {
            SavedGame level = getCurrentLevel();
            if(level != null) {
                GameWorld demo = level.getTask();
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
        SavedGame level = session.getLevel();
        if (destroy) {
            LifeManager contacts = level.getTracker();
            if ((contacts != null) && level.getTask().isActive()) {
                contacts.loseLife();
                contacts.setPaused(true);
            }
        }
        level.closeTask();
        level.refresh();
        getContext().getScene().invalidate();
    }

    @Override
    protected PersistentState createLayer(String id) {
        return new GameSession(getContext(), id, createSettings());
    }

    /** The widget factory builds from the session: the demo board behind the menus, a level's timer. */
    @Override
    protected void onStateChanged(PersistentState newState) {
        super.onStateChanged(newState);
        ((SplashScene) getContext().getDisplayElement()).setSession((GameSession) newState);
    }

    @Override
    public abstract SavedGame loadSave(int id);

    @Override
    protected void detachNode(ResourceBank bank, AppScreen changes) {
        // The base exit runs first. The controller then exits only under flag 1 of group 3 and, as
        // a LevelController, also releases its levels. Its exit takes in the frames its entry asked
        // for (process, as the base does for the screen; attach would release them).
        super.detachNode(bank, changes);
        if ((controller != null) && changes.hasAnyBit(3, 1)) {
            controller.process(bank);
            if(controller instanceof LevelManager){
                ((LevelManager) controller).setWorld(null);
            }
        }
        SavedGame level = getCurrentLevel();
        if (level != null) {
            GameWorld demo = level.getTask();
            // A world started on entry (bit 32) is taken in once a non-transient screen's resources
            // are committed, and builds its scene then if it has none yet (size() 0, as
            // SplashScene.createPointerView reads it; nextStage is its builder).
            if ((demo != null) && !changes.isTransient() && demo.hasAnyBit(3, 32)) {
                demo.beginLoad(bank);
                if (demo.size() == 0) {
                    demo.nextStage();
                }
            }
        }
    }

    public final LevelManager getController() {
        return controller;
    }
}
