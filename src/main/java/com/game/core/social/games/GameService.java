package com.game.core.social.games;

import com.b.e.engine.GameEngine;
import com.b.e.props.PropertyBag;
import com.b.e.social.SocialButtonBase;
import com.b.e.social.SocialManager;
import com.game.level.NamedItem;
import com.game.level.StatModifier;

/**
 * A games service (leaderboards and achievements) behind a sign-in. It turns the social button's
 * lifecycle calls into the service's own: start (set up), onReady (connect), stop (disconnect),
 * pause and resume; scores and achievements reach the service only while the player is signed in.
 */
public abstract class GameService extends SocialButtonBase {

	public GameService(final GameEngine engine, final String accountId) {
		super(engine, accountId);
	}

	@Override
	protected void initDefaults(PropertyBag config) {
		super.initDefaults(config);
		// A games service takes both score and achievement posts.
		config.putBoolean(LEADERBOARD_POSTING_ENABLED, true);
		config.putBoolean(ACHIEVEMENT_POSTING_ENABLED, true);
	}

	/**
	 * Sets the service up; an idle service is ready for sign-in afterwards, a signed-in one stays so.
	 */
	public void start() {
		if (isIdle())
			markReady();
	}

	/**
	 * Connects the service; a subclass signs the player in here.
	 */
	public void onReady() {
	}

	/**
	 * Signs the player in when asked; by default the same as connecting.
	 */
	protected void signIn() {
		onReady();
	}

	/**
	 * Disconnects the service.
	 */
	public void stop() {
	}

	public void pause() {
	}

	public void resume() {
	}

	// SocialManager.refreshAll, on engine restart
	@Override
	public void onInit() {
		start();
	}

	// SocialManager.onStopAll, on engine start
	@Override
	public void onStop() {
		onReady();
	}

	// SocialManager.onResumeAll, on engine stop
	@Override
	public void onReset() {
		stop();
	}

	// SocialManager.onHideAll, on engine pause
	@Override
	public void onHide() {
		pause();
	}

	// SocialManager.onShowAll, on engine resume
	@Override
	public void onShow() {
		resume();
	}

	/**
	 * True while signed in; otherwise starts signing in and returns false.
	 */
	protected boolean ensureConnected() {
		if (isActive())
			return true;
		signIn();
		return false;
	}

	/**
	 * Tells the manager the current sign-in state again.
	 */
	protected void refreshState() {
		notifyManager(isActive() ? SocialManager.ON_LOGIN : SocialManager.ON_LOGOUT);
	}

	@Override
	protected int applyModifierValue(StatModifier modifier, String leaderboardId, int score, int result) {
		return submitScore(modifier, leaderboardId, score, result);
	}

	@Override
	protected boolean postScore(NamedItem item, String achievementId, int value) {
		return reportAchievement(item, achievementId, value);
	}

	@Override
	protected boolean isReady() {
		return isActive();
	}

	@Override
	protected boolean loadData() {
		return ensureConnected();
	}

	// A games service has no app link of its own, so the home URI is used as it is.
	@Override
	protected String mapUri(String normalizedUri) {
		return null;
	}

	@Override
	protected String toFallbackUri(String normalizedUri) {
		return normalizedUri;
	}

	/**
	 * Submits a score to a leaderboard; returns the value the caller reports on.
	 */
	protected abstract int submitScore(StatModifier modifier, String leaderboardId, int score, int result);

	protected abstract boolean reportAchievement(NamedItem item, String achievementId, int value);

	protected abstract boolean showAchievements();

	public abstract boolean showLeaderboards();

	public abstract boolean saveData(String name, byte[] data);

	public abstract boolean loadData(String name);
}
