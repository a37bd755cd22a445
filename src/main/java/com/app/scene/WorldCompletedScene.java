/*
 * Base for result screens after a level sequence. The constructor takes the saved game from the
 * session, increments NumLevelsCompleted and merges scoreFilter into slot 0. attachLayer sends a
 * screen event unless one is pending, optionally through an ad check. acceptsElement maps key
 * 0x1fc values 0x33 and 0x34 to screens 556 and 543. onEnter marks the saved game ready only on
 * the first entry, and onRelease unloads the level.
 */
package com.app.scene;

import com.b.e.engine.AppScreen;
import com.b.e.engine.ScreenEvent;
import com.b.e.engine.ScreenConfig;
import com.b.e.c.game.BaseGameScreen;
import com.b.e.c.game.GameSession;
import com.game.level.GameWorld;
import com.game.level.SavedGame;
import com.game.level.ScoredLevel;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.Style;
import com.app.core.pairs.PairSet;

/**
 * Presents the results after completing a level sequence.
 */
public class WorldCompletedScene extends SceneOverlayController {

	private static final PairSet scoreFilter = new PairSet(new int[] {  
		508, 51, 
		508, 52, 
		508, 53 
	});

	private SavedGame sceneContext;

	public WorldCompletedScene(final SplashScene context, final int tag, final int numThreads, final Style style) {
		super(context, tag, numThreads, style);

		GameSession s = (GameSession) getSceneStore().getState();
		sceneContext = s.getLevel();

		s.getState().increment("NumLevelsCompleted");
		
		mergeSlotData(0, scoreFilter);
		setSlotValue(2, 0);
		setSlotValue(3, 0);
		
		setLanguage("SceneGameWorldCompleted");
	}

	@Override
	public void onLeave() {
		super.onLeave();
	}
	
	/**
	 * Returns false without sending while an event is pending. With checkAd, when ads are enabled
	 * and due, a ready ad is shown and g is still sent; otherwise g is wrapped as the style of a
	 * screen 529 event.
	 */
	protected boolean attachLayer(final ScreenEvent g, boolean checkAd) {
		AppScreen overlay = getSceneController();
		if (overlay.hasPendingEvent()) return false;
		ScreenEvent evt = g;
		if (checkAd) {
			BaseGameScreen pys = (BaseGameScreen)getSceneStore();
			if (pys.isAdEnabled() && pys.isAdDue()) {
				if (getGameState().isAdReady()) {
					pys.showAd();
				} else {
					evt = new ScreenEvent(1, new ScreenConfig(529, 0, 
							new Style().setStyle(evt)));
				}
			}
		}
		overlay.setLayer(evt);
		return true;
	}
	@Override
	protected boolean acceptsElement(final SceneNode state) {
		boolean match = super.acceptsElement(state);
		if (!match) {
            if(state.getKey() == 0x1fc) {
                // Value 0x35 and any value other than 0x33 and 0x34 leave the element unmatched.
                if (state.getValue() != 0x35) {
                    ScreenEvent evt;
					if(state.getValue() == 0x33) {
                        evt = new ScreenEvent(1, new ScreenConfig(556));
                    } else if(state.getValue() == 0x34) {
                        evt = new ScreenEvent(4, new ScreenConfig(543));
					} else {
						return match;
					}
					match = attachLayer(evt, true);
				}
			}
		}
		return match;
	}

	@Override
	public void onRelease() {
		super.onRelease();
		
		BaseGameScreen c = (BaseGameScreen)getSceneStore();
		c.unloadLevel();
	}

	protected final SavedGame getSavedGame() {
		return sceneContext;
	}

	@Override
	public void onEnter() {
		final SavedGame seq = getSavedGame();
		// Only the first entry marks the saved game ready and restores changed state.
		if (getEnterCount() == 0) {
			seq.markReady();
			getSceneStore().getState().restoreIfChanged();
		}
		super.onEnter();
	}

	protected final GameWorld getCurrentTrack() {
		return sceneContext.getTask();
	}

	protected final ScoredLevel getLevelData() {
		// Requires the current task's rule to be a ScoredLevel.
		return (ScoredLevel) sceneContext.getTask().getRule();
	}
}
