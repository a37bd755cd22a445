/*
 * Base for one social service account. It keeps a state (idle, ready, active or done), a config
 * bag filled by initDefaults, and a list of SocialSlot player entries found by id. Only the active
 * state lets it apply stat modifiers, record and post scores, and feed engine values to its slots.
 * Dropping to idle clears the current slot id, and the next notifyEvent then disposes every slot.
 * Login, logout and reset are reported to the engine's SocialManager, which queues them as events,
 * while subclasses supply URI mapping, score posting, modifier values and data loading.
 */
package com.b.e.social;

import com.app.bits.FlagSet;
import com.util.array.ObjectList;
import com.b.e.engine.GameEngine;
import com.b.e.props.PropertyBag;
import com.game.level.GameListener;
import com.game.level.ModifierCallback;
import com.game.level.NamedItem;
import com.game.level.StatModifier;
import com.b.e.tag.LocaleLookup;
import com.b.e.tag.Localized;
import com.net.url.UrlLoader;
import com.net.url.UrlUtil;
import com.b.e.resource.ResourceBank;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;
import com.b.e.scene2.TargetQuery;
import com.core.util.Disposable;
import com.core.util.IntTarget;

public abstract class SocialButtonBase extends FlagSet implements CloudListener, SocialFeature, ModifierCallback, GameListener, Localized, Disposable, IntTarget {
	public static final int STATE_IDLE = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_ACTIVE = 2;
	public static final int STATE_DONE = 3;
	public static final String ACHIEVEMENT_POSTING_ENABLED = "ACHIEVEMENT_POSTING_ENABLED";
	public static final String INVITING_ENABLED = "INVITING_ENABLED";
	public static final String BUTTON_SUBTYPE_SIGNIN = "BUTTON_SUBTYPE_SIGNIN";
	public static final String BUTTON_SUBTYPE_SETTINGS = "BUTTON_SUBTYPE_SETTINGS";
	public static final String BUTTON_SUBTYPE_HOME = "BUTTON_SUBTYPE_HOME";
	public static final String CLOUD_CLIENT_ENABLED = "CLOUD_CLIENT_ENABLED";
	public static final String TEXTID_URI_HOME = "TEXTID_URI_HOME";
	public static final String TEXTID_TITLE = "TEXTID_TITLE";
	public static final String LEADERBOARD_POSTING_ENABLED = "LEADERBOARD_POSTING_ENABLED";
	/**
	 * One of the STATE_ constants. isActive is true only for STATE_ACTIVE, and READY or DONE make
	 * notifyEvent do nothing.
	 */
	private int state;
	private String accountId;
	private final GameEngine context;
	/**
	 * Kept as an id rather than a reference, so getCurrentSlot searches the slot list on each call
	 * and returns null once that slot is gone.
	 */
	private String currentSlotId;

	private String titleText;
	private ObjectList slots = new ObjectList(0, 32);
	private PropertyBag config;
	private ChangeListener listener;

	/**
	 * initDefaults is called from here, so a subclass override runs before that subclass's own
	 * field initializers have run.
	 */
	public SocialButtonBase(final GameEngine ctx, final String accountId) {
		context = ctx;
		setAccountId(accountId);
		state = STATE_IDLE;
		config = new PropertyBag(16);
		initDefaults(config);
	}

	/**
	 * Each removed slot is disposed, which releases any data store entry it holds for its picture.
	 */
	private final void releaseSlots() {
		// Walks from the end so remove does not shift entries still to be visited.
		for (int n = slots.size() - 1; n >= 0; --n) {
			final SocialSlot o = (SocialSlot) slots.remove(n);
			o.dispose();
		}
	}

	public final int getSlotCount() {
		return slots.size();
	}

	public final SocialSlot getCurrentSlot() {
		String id = currentSlotId;
		if (id == null)
			return null;
		return findSlot(id);
	}

	/**
	 * A null id only clears the current id and leaves the slots in place. Otherwise an existing
	 * slot with that id is reused untouched. A missing one is created, flagged as the local
	 * member, given the player name as its localized name when that name is known, and then added.
	 */
	protected void setCurrentSlot(final String id) {
		currentSlotId = id;
		if (id == null)
			return;

		SocialSlot o = findSlot(id);
		if (o == null) {
			o = newSlot(id);
			final String name = getManager().getPlayerName();
			final PropertyBag pb = o.getState();
			pb.putBoolean(SocialSlot.LOCAL_MEMBER, true);
			if (name != null)
				pb.putObject(SocialSlot.LOCALIZED_NAME, name);
			addSlot(o);
		}
	}

	@Override
	public void dispose() {
	}

	protected final String getTitleText() {
		return titleText;
	}

	public final boolean isInvitingEnabled() {
		return getConfig().getBooleanValue(INVITING_ENABLED);
	}

	@Override
	public void onResume() {
	}

	public final boolean isLeaderboardPostingEnabled() {
		return getConfig().getBooleanValue(LEADERBOARD_POSTING_ENABLED);
	}

	public final boolean isAchievementPostingEnabled() {
		return getConfig().getBooleanValue(ACHIEVEMENT_POSTING_ENABLED);
	}

	public final boolean isCloudClientEnabled() {
		return getConfig().getBooleanValue(CLOUD_CLIENT_ENABLED);
	}

	/**
	 * Falls back to minValue when the account is inactive, when normalizeUri returns null, or when
	 * the subclass answers 0, so 0 can never come back as a result. For example, an inactive
	 * account with base 10 and min 3 returns 3.
	 */
	@Override
	public final int applyTo(StatModifier attr, int baseValue, int minValue) {
		if (isActive()) {
			String name = normalizeUri(attr.getName());
			if (name != null) {
				int n = applyModifierValue(attr, name, baseValue, minValue);
				if (n != 0)
					return n;
			}
		}
		return minValue;
	}

	protected abstract int applyModifierValue(StatModifier arg0, String normalizedUri, int baseValue, int minValue);

	/**
	 * Needs both a configured home subtype and a resolvable home URI; if either is missing, the
	 * result is null.
	 */
	public SelectableItem createHomeButton(final SceneBase2 scene) {
		int n = getConfig().getIntValue(BUTTON_SUBTYPE_HOME);
		if (n == -1 || getResolvedUri() == null)
			return null;
		SelectableItem entity = scene.addEntity(n, TargetQuery.wrap(this));
		return entity;
	}

	/**
	 * Tries settings, then sign-in, then home, each only when the requested subtype equals that
	 * button's configured int and no earlier one produced an entity. With all defaults at -1, a
	 * subtype of -1 still yields null, because each creator rejects -1 itself.
	 */
	public SelectableItem createButtonForSubtype(final SceneBase2 scene, final int subtype) {
		PropertyBag pb = getConfig();
		SelectableItem entity = null;
		if (subtype == pb.getIntValue(BUTTON_SUBTYPE_SETTINGS)) {
			entity = createSettingsButton(scene);
		}
		if (entity == null) {
			if (subtype == pb.getIntValue(BUTTON_SUBTYPE_SIGNIN))
				entity = createSignInButton(scene);
			if (entity == null) {
				if (subtype == pb.getIntValue(BUTTON_SUBTYPE_HOME))
					entity = createHomeButton(scene);
			}
		}
		return entity;
	}

	/**
	 * Same settings, sign-in, home priority, but without matching a subtype; settings is skipped
	 * unless showSettings is true.
	 */
	public SelectableItem createButton(final SceneBase2 scene, final boolean showSettings) {
		SelectableItem entity = null;
		if (showSettings)
			entity = createSettingsButton(scene);
		if (entity == null) {
			entity = createSignInButton(scene);
			if (entity == null) {
				entity = createHomeButton(scene);
			}
		}
		return entity;
	}

	protected abstract String mapUri(String normalizedUri);

	public void onInit() {
	}

	@Override
	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}

	protected void addSlot(SocialSlot slot) {
		slots.add(slot);
	}

	/**
	 * The value is stored only if it beats the current slot's stored one, where getIntValue's
	 * Integer.MIN_VALUE stands for nothing stored. With 50 stored, 40 is ignored, while 60 is
	 * stored and then posted under normalizeId's result unless that is null. The pending callback
	 * is cleared before the comparison, whatever its outcome.
	 */
	@Override
	public final void onItemChanged(final NamedItem attr, final int value) {
		if (isActive()) {
			SocialSlot slot = getCurrentSlot();
			final String id = attr.getLocale();
			final int n = slot.getIntValue(id);
			slot.setCallback(null);
			if (n == Integer.MIN_VALUE || value > n) {
				final String uri = normalizeId(id);
				// flags 0 means updateState always commits, even for the title attribute.
				slot.updateState(id, value, 0);
				if (uri != null)
					postScore(attr, uri, value);
			}
		}
	}

	/**
	 * A -1 subtype means no button of that kind. getHomeUri treats the number stored under
	 * TEXTID_URI_HOME here as no home text, so a subclass must replace it to get a home URI.
	 */
	protected void initDefaults(PropertyBag config) {
		config.putInt(TEXTID_TITLE, 589505315);
		config.putInt(TEXTID_URI_HOME, 589505315);
		config.putInt(BUTTON_SUBTYPE_SIGNIN, -1);
		config.putInt(BUTTON_SUBTYPE_SETTINGS, -1);
		config.putInt(BUTTON_SUBTYPE_HOME, -1);
		config.putBoolean(INVITING_ENABLED, false);
		config.putBoolean(LEADERBOARD_POSTING_ENABLED, false);
		config.putBoolean(ACHIEVEMENT_POSTING_ENABLED, false);
		config.putBoolean(CLOUD_CLIENT_ENABLED, false);
	}

	/**
	 * Going inactive clears the current slot id but keeps the slots; the next notifyEvent disposes
	 * them while idle. The manager hears ON_LOGIN or ON_LOGOUT only after the state has changed.
	 */
	protected void setActive(final boolean okay) {
		if (okay) {
			state = STATE_ACTIVE;
		} else {
			state = STATE_IDLE;
			if (getCurrentSlotId() != null) {
				setCurrentSlot(null);
			}
		}
		notifyManager(okay ? SocialManager.ON_LOGIN : SocialManager.ON_LOGOUT);
	}

	protected abstract boolean postScore(final NamedItem attr, final String uri, final int value);

	@Override
	public boolean validateData(String locale, byte[] data) {
		return false;
	}

	@Override
	public final void onValue(final int value) {
		notifyEvent(value);
	}

	public SelectableItem createSignInButton(final SceneBase2 scene) {
		int n = getConfig().getIntValue(BUTTON_SUBTYPE_SIGNIN);
		if (n != -1) {
			SelectableItem entity = scene.addEntity(n, TargetQuery.wrap(this));
			return entity;
		}
		return null;
	}

	public void onStop() {
	}

	/**
	 * An active account passes the value to each slot, letting them fill in names and load
	 * pictures. An idle account with slots disposes them all, and ready or done do nothing.
	 */
	protected void notifyEvent(final int value) {
		int count = getSlotCount();
		if (isActive()) {
			for (int n = 0; n < count; ++n) {
				SocialSlot slot = getSlot(n);
				slot.onValue(value);
			}
		} else if (state == STATE_IDLE && count > 0)
			releaseSlots();
	}

	public void setLeaderboardPostingEnabled(boolean flag) {
		getConfig().putBoolean(LEADERBOARD_POSTING_ENABLED, flag);
	}

	/**
	 * When the drawable has more than one frame, frame 1 shows the active state and frame 0 the
	 * inactive one.
	 */
	public SelectableItem createSettingsButton(final SceneBase2 scene) {
		int n = getConfig().getIntValue(BUTTON_SUBTYPE_SETTINGS);
		if (n == -1)
			return null;
		SelectableItem entity = scene.createDrawable(n);
		if (entity.getFrameCount() > 1)
			entity.setFrameIndex(isActive() ? 1 : 0);
		SceneBase2.pushSceneWithOptions(entity.getLayer(), 2, 527, 0, Style.of(this));
		return entity;
	}

	public void onReset() {
	}

	protected final void notifyManager(int what) {
		// inform manager of state changes or events
		SocialManager mgr = getManager();
		// Without a manager the notification is dropped; events sent from here never carry a slot.
		if (mgr != null) {
			mgr.emitEvent(this, null, what);
		}
	}

	public void setAchievementPostingEnabled(boolean flag) {
		getConfig().putBoolean(ACHIEVEMENT_POSTING_ENABLED, flag);
	}

	@Override
	public boolean isSupported(String name) {
		return false;
	}

	protected final String getString(int textId) {
		return context.getCommandPipeline().getDescription(textId);
	}

	public void setAccountId(String id) {
		accountId = id;
	}

	protected abstract String toFallbackUri(String normalizedUri);

	protected abstract boolean isReady();

	protected SocialSlot newSlot(String id) {
		return new SocialSlot(this, id);
	}

	/**
	 * A null id returns null without searching.
	 */
	protected SocialSlot findSlot(String id) {
		if (id != null) {
			return (SocialSlot) LocaleLookup.findLocale(slots, id, 0);
		}
		return null;
	}

	/**
	 * READY is neither active nor idle, so slots are neither updated nor released until the state
	 * changes again.
	 */
	public void markReady() {
		state = STATE_READY;
	}

	protected String getLocalizedString(final int textId) {
		return context.getCommandPipeline().lookup(textId, 1);
	}

	protected String normalizeId(final String id) {
		return id;
	}

	public void markDone() {
		state = STATE_DONE;
	}

	public final SocialSlot getSlot(final int idx) {
		return (SocialSlot) slots.get(idx);
	}

	protected String normalizeUri(final String uri) {
		return uri;
	}

	@Override
	public final void onRefresh() {
		loadData();
	}

	@Override
	public void reset() {
		isReady();
	}

	public final PropertyBag getConfig() {
		return config;
	}

	public final SocialManager getManager() {
		return context.getSocialManager();
	}

	public void onHide() {
	}

	public void onShow() {
	}

	@Override
	public final boolean isActive() {
		return state == STATE_ACTIVE;
	}

	public final boolean isIdle() {
		return state == STATE_IDLE;
	}

	/**
	 * Works like setActive(false) but reports ON_RESET instead of ON_LOGOUT.
	 */
	public void resetState() {
		state = STATE_IDLE;
		if (getCurrentSlotId() != null) {
			setCurrentSlot(null);
		}
		notifyManager(SocialManager.ON_RESET);
	}

	protected final ResourceBank getDataStore() {
		return context.getSceneGraph();
	}

	/**
	 * Returns null while the text id is still the initDefaults number, or when the localized text
	 * has no URL scheme.
	 */
	protected final String getHomeUri() {
		int textId = getConfig().getIntValue(TEXTID_URI_HOME);
		if (textId == 589505315)
			return null;
		String result = getLocalizedString(textId);
		if (!UrlUtil.hasScheme(result))
			return null;
		return result;
	}

	/**
	 * Starts from the home URI. If mapUri gives a URI the engine can open, that mapped URI wins.
	 * If it cannot be opened and the engine config marks the platform as mobile, toFallbackUri of
	 * the unmapped home URI is used instead. Otherwise, or when mapUri returns null, the home URI
	 * stays.
	 */
	public final String getResolvedUri() {
		String result = getHomeUri();
		if (result != null) {
			String mapped = mapUri(result);
			if (mapped != null) {
				if (context.canOpenUri(mapped)) {
					result = mapped;
				} else {
					if (context.getConfig().getBooleanValue("PLATFORM_IS_MOBILE")) {
						result = toFallbackUri(result);
					}
				}
			}
		}
		return result;
	}

	public void openResolvedUri() {
		String result = getResolvedUri();
		UrlLoader sys = context;
		if (sys.canLoad(result))
			sys.load(result);
	}

	/**
	 * Reports the first configured subtype among settings, sign-in and home, with home counting
	 * only when a URI resolves. For example, settings -1 and sign-in 5 gives 5, and -1 means none.
	 */
	public int getButtonSubtype() {
		PropertyBag pb = getConfig();
		int n = pb.getIntValue(BUTTON_SUBTYPE_SETTINGS);
		if (n == -1) {
			n = pb.getIntValue(BUTTON_SUBTYPE_SIGNIN);
			if (n == -1) {
				if (getResolvedUri() != null)
					n = pb.getIntValue(BUTTON_SUBTYPE_HOME);
			}
		}
		return n;
	}

	protected abstract boolean loadData();

	protected final String getCurrentSlotId() {
		return currentSlotId;
	}

	@Override
	public final String getLocale() {
		return accountId;
	}
}
