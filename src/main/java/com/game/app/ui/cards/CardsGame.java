/*
 * Cards scene that supplies its own controller and builds a level set from that controller and the
 * session state.
 */
package com.game.app.ui.cards;

import com.b.e.engine.GameEngine;
import com.game.level.LevelManager;
import com.game.level.SavedGame;
import com.studio.app.game.cards.CardsGameScreen;
import com.studio.app.game.cards.CardsLevelSet;

/**
 * The game's scene: the cards screen with its game screen and level set.
 */
public class CardsGame extends CardsScreenBase {

	public CardsGame(GameEngine engine){
		super(engine);
	}

	@Override
	public LevelManager createController(GameEngine context){
		// loadSave casts the controller back to this type, so the two must match.
		return new CardsGameScreen(context);
	}

	/**
	 * The level set keeps its results in the session's state; the controller's rows are built on
	 * first use. The game has one mode (NUM_GAME_MODES 1), so every mode gets the same set.
	 */
	@Override
	public SavedGame loadSave(int mode){
		CardsGameScreen controller = (CardsGameScreen) getController();
		// initialize runs on every loadSave call, not only the first.
		controller.initialize();
		GameEngine engine = getContext();
		// Each call builds a new level set over the same controller and state.
		return new CardsLevelSet(controller, getState().getState(), engine.getUpdatable(), engine.getSensorManager());
	}

}
