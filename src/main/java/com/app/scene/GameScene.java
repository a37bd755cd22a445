/*
 * Drives a gameplay level and sends the follow-up screen when the track ends. setup starts a fresh
 * task when none exists or the current one has bit 16, and registers this scene as its state
 * listener. onEnter starts the track's animation, attaches the scene as a behavior, binds input
 * and may lower DEPTH_3D; onLeave undoes these. Each onEvent calls updateTrackState, which picks
 * leftTrack or rightTrack once the track sets bit 8. handlePending toggles the editor panel, which
 * pauses the stage, forces bit 0x200000 and refreshes the audio and deferred-render state.
 */
package com.app.scene;

import com.app.engine.config.FeatureEntry;
import com.app.engine.config.RemoteConfig;
import com.b.e.engine.AppScreen;
import com.b.e.engine.GameEngine;
import com.b.e.engine.GameSettings;
import com.b.e.engine.ScreenEvent;
import com.b.e.engine.ScreenConfig;
import com.b.e.c.game.BaseGameScreen;
import com.b.e.c.game.GameSession;
import com.b.e.behavior.Component;
import com.b.e.behavior.Behavior;
import com.game.engine.state.StateListener;
import com.game.level.LevelSet;
import com.game.level.GameWorld;
import com.game.level.LifeManager;
import com.game.level.SavedGame;
import com.app.engine.game.screen.GameScreen;
import com.b.e.scene.SceneNode;
import com.app.engine.scene.editor.EntityEditor;
import com.b.e.resource.ResourceBank;
import com.b.e.text.sequence.Sequence;
import com.b.e.al.visitors.InputNode;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;
import com.app.core.pairs.PairSet;

/**
 * Main gameplay scene orchestrating the level stages.
 */
public class GameScene extends SceneOverlayController implements StateListener {

	protected static final int tickFlags = nextSceneId();
	protected static final int drawFlags = nextSceneId();

	private static final PairSet defaultPairs = new PairSet(new int[] { 
		508, 11, 
		508, 65,  
		589, 0 
	});

	private EntityEditor pendingPanel;
	/**
	 * Value of bit 0x200000 in word 3 at onEnter; openPanel forces the bit on and closePanel
	 * restores this value.
	 */
	private boolean wasFlagSet;
	/**
	 * Bits 0x1800000 of word 3 captured at onEnter; refreshAudio sets or clears them on this scene
	 * and on the current widget.
	 */
	private int savedStateBits;
	/**
	 * Both events are built once and reused; updateTrackState sends leftTrack (screen 539) for
	 * pending state 5 and rightTrack (screen 540) otherwise.
	 */
	private ScreenEvent leftTrack = new ScreenEvent(1, new ScreenConfig(539));
	private ScreenEvent rightTrack = new ScreenEvent(1, new ScreenConfig(540));
	/**
	 * -1 means there is nothing to restore; any other value is the DEPTH_3D setting saved before
	 * onEnter lowered it, and onLeave writes it back.
	 */
	private int savedDepth3D = -1;
	private final SavedGame sceneContext;
	private GameScreen stageController;

	public GameScene(SplashScene context, int numThreads, int maxThreads, Style style) {
		super(context, numThreads, maxThreads, style);
		
		setBits(3, 7360);
		setBits(3, 1064960);
		
		resetAll();
		resetOpener();
		mergeSlotData(0, defaultPairs);
		clearBackground();

		clearSlot(2);
		clearSlot(3);
		
		// The constructor requires the session state to be a GameSession.
		sceneContext = ((GameSession) getSceneStore().getState()).getLevel();

		// The controller created here is rebound in onStarted, where bindStage hands it the menus.
		stageController = (GameScreen) createChild(589, 0, new Style());
		
		setLanguage("SceneGame");
	}

	private void bindStage(GameScreen controller, Animator menuA, Animator menuB) {
		stageController = controller;
		stageController.setMenus(menuA, menuB);
	}

	@Override
	public void onLeave() {
		// A panel that is still active when leaving is closed first, through handlePending's
		// closing branch.
		if (getCurrentTrack() != null && pendingPanel != null && pendingPanel.isActive7()) {
			handlePending();
		}
		
		super.onLeave();
		final GameWorld t = getCurrentTrack();
		if(t != null) {
			// With bit 2 set nothing is recorded; with bit 4 set the level is unloaded; otherwise
			// an attempt is recorded unless bit 1 is set.
			if (!t.hasBits(3, 2)) {
				if (!t.hasBits(3, 4)) {
					if (!t.hasBits(3, 1)) t.recordAttempt();
				} else {
					((BaseGameScreen)getSceneStore()).unloadLevel();
				}
			}
			// Undoes the addBehavior from onEnter.
			t.removeBehavior(this);
		}
		if(savedDepth3D != -1) {
			getSceneStore().getState().getStore().putInt("DEPTH_3D", savedDepth3D);
		}
	}

	@Override
	protected boolean popSceneIfTop() {
		// Always replaces the layer with a screen 536 event and reports the pop as handled.
		ScreenEvent g = new ScreenEvent(1, new ScreenConfig(536));
		getSceneController().setLayer(g);
		return true;
	}

	@Override
	protected SceneNode getDefaultChild() {
		SceneBase cs = getGameContext();
		final Animator m0 = getMainMenu();
        m0.setBase(cs.createFrameItem(2));
		addStatusIcons(m0, "SETTINGS_SOCIALCLIENT_BUTTON_FLAGS");
		m0.addFlags(4194304);
		return m0;
	}

	@Override
	protected SelectableItem createSelectableItem(final int levels, final Sequence prefix) {
		SelectableItem m0 = super.createSelectableItem(levels, prefix);
        final InputNode o0 = m0.getLayer();
        // ORs 0x1bf0 into the layer's existing rank, so no bits are cleared.
        o0.initialize(o0.getRank() | 0x1bf0);
        return m0;
	}

	/**
	 * Allowed to adjust the evt to something else.
	 */
	protected ScreenEvent pickTrack(final GameWorld t, final ScreenEvent history) {
		// The default keeps the event updateTrackState chose.
		return history;
	}

	@Override
	public void process(final ResourceBank b) {
		super.process(b);
	}

	protected void populatePanel(Animator m0) {
		attachChildLayer(m0, 11, 1885435251);
		getGameState().isActive();
	}

	@Override
	public void onDraw(SceneBase2 prev) {
		super.onDraw(prev);
		
		// Draw keys 0x204 and 0x210 are ignored. When this scene is drawn, a running overlay is
		// finished. When another scene is drawn while this one is running, the overlay is shown
		// unless it is already starting or running.
		final SceneBase2 o0 = getOverlayBase();
		if (o0 != null) {
			final int v1 = prev.getKey();
			if (!(v1 == 0x204 || v1 == 0x210)) {
				if (prev == this) {
					if (!o0.isStoppedOrIdle()) o0.finishScene();
				} else if (!isStoppedOrIdle() && !o0.isStartingOrRunning()) {
					getSceneController().showWidget(o0);
				}
			}
		}
	}

	@Override
	public void onStateChanged(final GameWorld source, final int flags) {
		// Mirrors bit 0x4000000 into 0x200000 only while 0x200000 is still clear.
		if (hasBits(3, 0x4000000) && !hasBits(3, 0x200000)) {
			setBits(3, 0x200000);
		}
	}

	@Override
	public void setup(ResourceBank b) {
        if (!hasBits(3, 0x8000)) {
            getGameContext().refreshDrawables();
        }

		GameWorld cur = sceneContext.getTask();
		// A task with bit 16 is closed and replaced, and the state listener is added only to a
		// newly started task.
		if(cur != null && cur.hasBits(3, 16)) {
			sceneContext.closeTask();
			cur = null;
		}
		if(cur == null) {
			sceneContext.startTask(0);
            sceneContext.getTask().addStateListener(this);
		}
		super.setup(b);
	}

	/**
	 * Traced cases: if the overlay has flag 1024 and the game is active, the overlay is reset;
	 * with flag 1024, the game inactive and newState true, it is deactivated. Without the flag, it
	 * is activated only when both the game state and newState are false; every other case returns
	 * without change.
	 */
	protected void setPanelVisible(boolean newState) {
		SelectableItem overlay = getSecondaryOverlay();
		if(overlay != null) {
			boolean override = getGameState().isActive();
			boolean open;
			if (overlay.hasFlag(1024)) {
				if (override) {
					overlay.reset();
					return;
				}
				if (!newState) {
					return;
				}
				open = false;
			} else {
				if (override || newState) {
					return;
				}
				open = true;
			}
			overlay.setActive(open);
		}
	}

	@Override
	public boolean canTransition(final Component sender, final int programId, final int events) {
		final GameWorld tsk = getCurrentTrack();
		if (sender == tsk) {
			if(!isStoppedOrIdle() && (events != 5 
						|| !(stageController.isVisible() 
								|| (stageController.isInPlay() && tsk.getRemaining(0) > 0 && stageController.isBlocked(0))))) {
				return true;
			}
			return false;
		}
		return super.canTransition(sender, programId, events);
	}

	@Override
	public void pauseTimer() {
        super.pauseTimer();
				
		// Pausing records an attempt on the track; resuming below marks it lost.
		getCurrentTrack().recordAttempt();
	}
	@Override
	public void resumeTimer() {
		super.resumeTimer();

		getCurrentTrack().markLost();
	}

	/**
	 * Does nothing unless the game is active. The saved bits are set when aspectX is true or the
	 * saved bits are nonzero. Deferred rendering is enabled only when aspectX is false and the
	 * current widget has 0x2000000, so openPanel's call always disables it.
	 */
	protected void refreshAudio(boolean aspectX) {
        GameEngine q0 = getGameState();
        if(q0.isActive()) {
			boolean aspect = aspectX || savedStateBits != 0;
			setBitInWord(3, savedStateBits, aspect);
			SceneBase2 overlay = getSceneController().getCurrentWidget();
			overlay.setBitInWord(3, savedStateBits, aspect);
			boolean mode = !aspectX ? overlay.hasBits(3, 0x2000000) : false;

			q0.getRenderManager().setDeferredEnabled(mode);
		}
	}

	/**
	 * Hook run at the start of onStarted, before the menu is bound
	 * to the stage controller.
	 */
	protected void beforeSetup() {
        ;
    }

	protected Animator getMainMenu() {
		return lookupOverlayMenu();
    }

	@Override
	public void onEnter() {
		final GameWorld t = getCurrentTrack();
		// A track entered with a nonzero pause depth is marked lost before the base entry runs.
		if(t.getPauseDepth() != 0) t.markLost();
		
		super.onEnter();

        t.startAnimation();
        t.addBehavior((Behavior) this);

        final GameScreen c = getStageController();
        // A temporary menu supplies the input base for slot 0 and is then released.
        final Animator m1 = createMenu();
        setPanelVisible(false);
        c.bindInput(m1.getBase(), 0);
        releaseLayer(m1);

        c.refresh();

		wasFlagSet = hasBits(3, 0x200000);
        savedStateBits = getFlags(3) & 0x1800000;
		GameSettings config = getSceneStore().getState().getStore();
        GameEngine q0 = getGameState();
        // Depth is lowered only on a stereoscopic display with loaded remote config whose
        // stereoscopic_3d entry is enabled, and only above its threshold. With threshold 5, sub
        // index 6 saves and resets the depth, while 5 leaves -1. If the config is missing or not
        // loaded, the field keeps its previous value.
        if(q0.getDisplay().isStereoscopic()) {
            RemoteConfig inst3D = q0.getRemoteConfig();
            if (inst3D != null && inst3D.isLoaded()) {
                FeatureEntry config3D = inst3D.getEntries().find("stereoscopic_3d");
                if (config3D != null && !config3D.isDisabled()) {
                    LevelSet save = ((LevelSet)getSceneContext());
                    int levelNumber = save.getCurrentSubIndex();
                    if(levelNumber > config3D.getThreshold()) {
                        savedDepth3D = config.getIntValue("DEPTH_3D");
                        config.resetToMin("DEPTH_3D");
                    } else {
                        savedDepth3D = -1;
                    }
                } else {
                    savedDepth3D = -1;
                }
            }
        }
    }

	protected final GameScreen getStageController() {
		return stageController;
	}

	/**
	 * Toggles the panel: a stopped or idle panel is opened, an active one is closed, and with no
	 * panel nothing happens.
	 */
	public void handlePending() {
		final EntityEditor ctrl = pendingPanel;
		if (ctrl != null) {
			if (ctrl.isStoppedOrIdle()) {
				openPanel();
			} else if (pendingPanel.isActive7()) {
				closePanel();
			}
		}
	}

	/**
	 * Shows the overlay, attaches the panel to a new menu's base at slot 1, pauses the stage and
	 * forces bit 0x200000 before the audio refresh reads the state.
	 */
	protected void openPanel() {
		setPanelVisible(true);
		pendingPanel.attachTo(createMenu().getBase(), 1);
		getStageController().setPaused(true);
		setBits(3, 0x200000);

		refreshAudio(true);
	}

	@Override
	public final void onStarted() {
		super.onStarted();
		beforeSetup();

		final Animator m0 = createMenu();
		bindStage(stageController, m0, getModelLayer());
		
		populatePanel(m0);
	}

	protected void closePanel() {
		setPanelVisible(false);

		// Queued input is cleared before the panel finishes and the stage resumes.
		getSceneController().getInputQueue().reset();

        EntityEditor c = pendingPanel;
        c.finishScene();

        GameScreen scn = getStageController();
        scn.setPaused(false);

		setBitInWord(3, 0x200000, wasFlagSet);
		refreshAudio(false);
	}

	public final SavedGame getSceneContext() {
		return sceneContext;
	}

	protected final GameWorld getCurrentTrack() {
		return sceneContext.getTask();
	}

	@Override
	protected void onEvent(int millis) {
		super.onEvent(millis);
		// The track's end, completed or failed, is checked at each step and sends its screen.
		updateTrackState();
	}

	/**
	 * Nothing is checked while an event is pending, so a finished track sends only one screen.
	 * Completion is tried until bit 8 appears. The final state is entered unless bit 2 is already
	 * set. For pending state 5, the saved game is marked ready and any life tracker is released
	 * before leftTrack is sent.
	 */
	protected void updateTrackState() {
		final AppScreen e = getSceneController();
		if (!e.hasPendingEvent()) {
			final GameWorld t = getCurrentTrack();
			
			if(!t.hasBits(3, 8)) t.tryComplete();
			if (t.hasBits(3, 8)) {
				if(!t.hasBits(3, 2)) t.enterFinalState();
				
				ScreenEvent n;
				if (t.getPendingState() == 0x05) {
					final SavedGame v3 = getSceneContext();					
					LifeManager v0 = v3.getTracker();
					v3.markReady();
					if (v0 != null) {
						v0.release();					
					}
					n = leftTrack;
				} else {
					n = rightTrack;
				}
				e.setLayer(pickTrack(t, n));
			}
		}
	}
}
