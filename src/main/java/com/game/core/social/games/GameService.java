/*
 * Social button that maps the engine's broadcast callbacks onto a games service's lifecycle:
 * onStop sets up and then connects, onReset disconnects, onHide and onShow pause and resume, and
 * onInit only sets up. Sign-in taps go to signIn. Sign-out taps disconnect and clear the active
 * flag, which ensureConnected and refreshState read as the signed-in state. Score, achievement and
 * screen calls from the base class are forwarded to abstract methods that subclasses implement for
 * the service itself.
 */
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
		// The base defaults are set first, so these two settings replace any values the base put
		// there.
		super.initDefaults(config);
		// A games service takes both score and achievement posts.
		config.putBoolean(LEADERBOARD_POSTING_ENABLED, true);
		config.putBoolean(ACHIEVEMENT_POSTING_ENABLED, true);
	}

	/**
	 * Sets the service up.
	 */
	public void start() {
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
		// ensureConnected and markReady both arrive here; subclasses that sign in some other way
		// override this.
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

	// SocialManager.onStopAll, on engine start: the service is set up before it connects (the
	// engine's restart, the other caller of start, runs only when the activity comes back)
	@Override
	public void onStop() {
		start();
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
	 * The sign-in button's tap while signed out: signs the player in.
	 */
	@Override
	public void markReady() {
		// The base class's handling runs before sign-in starts.
		super.markReady();
		signIn();
	}

	/**
	 * The sign-in button's tap while signed in: disconnects and signs the player out.
	 */
	@Override
	public void markDone() {
		super.markDone();
		stop();
		// This cleared flag is what ensureConnected and refreshState then report as signed out.
		setActive(false);
	}

	/**
	 * True while signed in; otherwise starts signing in and returns false.
	 */
	protected boolean ensureConnected() {
		if (isActive())
			return true;
		// Sign-in is only started here; the caller gets false even if it completes at once, and
		// must try again later.
		signIn();
		return false;
	}

	/**
	 * Tells the manager the current sign-in state again.
	 */
	protected void refreshState() {
		notifyManager(isActive() ? SocialManager.ON_LOGIN : SocialManager.ON_LOGOUT);
	}

	// An achievement (a stat's modifier) takes the stat's new steps.
	@Override
	protected int applyModifierValue(StatModifier modifier, String achievementId, int steps, int result) {
		// Arguments are passed in order, so achievementId arrives as submitScore's leaderboardId
		// and steps arrives as its score.
		return submitScore(modifier, achievementId, steps, result);
	}

	// A leaderboard (a level set's item) takes a new best score.
	@Override
	protected boolean postScore(NamedItem item, String leaderboardId, int value) {
		// Likewise, leaderboardId arrives as reportAchievement's achievementId.
		return reportAchievement(item, leaderboardId, value);
	}

	// The achievements button resets the first achievement binding: the screen of the calls that
	// submitScore's steps go to (the first commit's names of these four members are swapped).
	@Override
	protected boolean isReady() {
		return showLeaderboards();
	}

	// The leaderboards button refreshes the first leaderboard source: the screen of the calls that
	// reportAchievement's best scores go to.
	@Override
	protected boolean loadData() {
		return showAchievements();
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
	 * Adds steps to an achievement; returns the value the caller reports on.
	 */
	protected abstract int submitScore(StatModifier modifier, String leaderboardId, int score, int result);

	protected abstract boolean reportAchievement(NamedItem item, String achievementId, int value);

	protected abstract boolean showAchievements();

	/**
	 * Public so that callers outside the class can open the leaderboards; isReady also calls it.
	 */
	public abstract boolean showLeaderboards();

	public abstract boolean saveData(String name, byte[] data);

	/**
	 * Saving and loading named data are left entirely to the subclass; this loadData(String) is an
	 * overload, separate from the no-argument loadData that shows achievements.
	 */
	public abstract boolean loadData(String name);
}
