/*
 * Keeps one button per service created by registerAll, plus capability lists picked from each
 * button's config flags, and a separate list of SocialEntity objects counted only while the
 * ENTITY_LIST flag is set. Buttons and slots report changes through emitEvent, which stores a
 * ButtonEvent in a pool that has this manager as its recycle listener. onRecycle passes each
 * recycled event to every registered listener. onValue forwards an engine value to each button and
 * then flushes the pool, and the fan-out methods call one lifecycle hook on each button in list
 * order.
 */
package com.b.e.social;

import com.app.bits.FlagSet;
import com.util.array.ObjectList;
import com.b.e.engine.GameEngine;
import com.b.e.engine.SceneFactory;
import com.game.level.GameListener;
import com.game.level.ModifierCallback;
import com.b.e.tag.LocaleLookup;
import com.app.pool.Pool;
import com.app.pool.Poolable;
import com.app.pool.RecycleListener;
import com.b.e.resource.CloudResourceLoader;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceLoader;
import com.core.util.Disposable;
import com.core.util.IntTarget;

/*
 * Manages social networking features of the game engine.
 */
public class SocialManager extends FlagSet implements RecycleListener, Disposable, IntTarget {
	private final GameEngine context;
	/**
	 * Every registered SocialButtonBase, in registerAll's order; the capability lists below hold
	 * subsets of the same objects.
	 */
	private ObjectList slots = new ObjectList(4, 4);
	/**
	 * Read only while the ENTITY_LIST flag is set.
	 */
	private ObjectList entities = new ObjectList(4, 4);
	/**
	 * Capability lists are chosen once, at registration, from the inviting, leaderboard,
	 * achievement and cloud config flags. Changing a flag later does not move a button between
	 * lists.
	 */
	private ObjectList invitingSlots = new ObjectList(4, 4);
	private ObjectList eventSources = new ObjectList(2, 4);
	private ObjectList bindings = new ObjectList(2, 4);
	private ObjectList sourceHolders = new ObjectList(1, 2);
	private final Pool eventBus;
	/**
	 * Registered ButtonEventListeners, held without duplicates.
	 */
	private final ObjectList sessionSlots = new ObjectList(2, 2);

	/**
	 * head, when given, becomes the first entity and so is getFirstEntity's answer.
	 */
	public SocialManager(final GameEngine ctx, final SocialEntity head) {
		context = ctx;
		getEntryData(ENTITY_LIST);
		eventBus = new Pool(16);
		eventBus.setListener(this);
		if (head != null)
			addEntity(head);
	}

	private void dispatchEvent(ButtonEvent ev) {
		final int n = sessionSlots.size();
		for (int i = 0; i < n; ++i) {
			ButtonEventListener l = (ButtonEventListener) sessionSlots.get(i);
			l.onButtonEvent(ev);
		}
	}

	/**
	 * A null from loadAsset registers nothing. Otherwise the button can land in several capability
	 * lists at once, and also in the entity list when it implements SocialEntity.
	 */
	private void registerSlot(final SceneFactory providers, final GameEngine ctx, final String localeCode) {
		final SocialButtonBase ent = providers.loadAsset(ctx, localeCode);
		if (ent != null) {
			slots.add(ent);
			if (ent instanceof SocialEntity) {
				addEntity((SocialEntity) ent);
			}
			if (ent.isInvitingEnabled())
				invitingSlots.add(ent);
			if (ent.isLeaderboardPostingEnabled())
				eventSources.add(ent);
			if (ent.isAchievementPostingEnabled())
				bindings.add(ent);
			if (ent.isCloudClientEnabled())
				sourceHolders.add(ent);
		}
	}

	@Override
	public void dispose() {
		for (int n = 0; n < getSlotCount(); ++n) {
			SocialButtonBase entry = getSlot(n);
			entry.dispose();
		}
	}

	public final int getSlotCount() {
		return slots.size();
	}

	/**
	 * Counts the entities that filter accepts and appends them to out when out is non-null; a null
	 * out only counts.
	 */
	public final int countMatching(final ItemList filter, final ObjectList out) {
		final int count = getEntityCount();
		int n = 0;
		for (int i = 0; i < count; ++i) {
			SocialEntity entity = getEntity(i);
			if (entity.matches(filter)) {
				++n;
				if (out != null)
					out.add(entity);
			}
		}
		return n;
	}

	public final int countByFilter(final ObjectList out, final int filter) {
		return countByPredicate(invitingSlots, out, filter);
	}

	/**
	 * ALL matches every element, and ACTIVE and INACTIVE split on isActive. Any other filter value
	 * matches none and gives 0.
	 */
	protected int countByPredicate(final ObjectList list, final ObjectList out, final int filter) {
		final int count = list.size();
		int n = 0;
		for (int i = 0; i < count; ++i) {
			Activatable e = (Activatable) list.get(i);
			if ((filter == ITEM_FILTER_ALL) || (filter == ITEM_FILTER_ACTIVE && e.isActive()) || (filter == ITEM_FILTER_INACTIVE && !e.isActive())) {
				++n;
				if (out != null)
					out.add(e);
			}
		}
		return n;
	}

	/**
	 * Returns null when no button has that locale code.
	 */
	public final SocialButtonBase findSlot(String localeCode) {
		int n = LocaleLookup.indexOfLocale(slots, localeCode, 0);
		if (n == -1)
			return null;
		return (SocialButtonBase) slots.get(n);
	}

	/**
	 * Each call allocates a fresh ButtonEvent, and msgId goes into the index inherited from
	 * Poolable. Listeners see the event only once the pool recycles it.
	 */
	protected void emitEvent(final SocialButtonBase account, final SocialSlot entry, final int msgId) {
		ButtonEvent ev = new ButtonEvent();
		ev.slot = account;
		ev.item = entry;
		ev.index = msgId;
		eventBus.store(ev);
	}

	public void addListener(ButtonEventListener l) {
		if (!sessionSlots.contains(l)) {
			sessionSlots.add(l);
		}
	}

	/**
	 * Called from CloudItem.release; disposes the item's picture.
	 */
	void refreshItem(CloudItem cloudItem) {
		cloudItem.dispose();
	}

	public void addEntity(final SocialEntity ent) {
		entities.add(ent);
	}

	/**
	 * Registration order fixes slot order. The first cloud-enabled button in that order becomes
	 * the cloud store of the scene graph's loader 0, but only when that loader is a
	 * CloudResourceLoader.
	 */
	public void registerAll(final SceneFactory providers, final GameEngine ctx) {
		registerSlot(providers, ctx, LOCALE_CODE_GOOGLE);
		registerSlot(providers, ctx, LOCALE_CODE_APPLE);
		registerSlot(providers, ctx, LOCALE_CODE_AMAZON);
		registerSlot(providers, ctx, LOCALE_CODE_FACEBOOK);
		registerSlot(providers, ctx, LOCALE_CODE_TWITTER);
		if (sourceHolders.size() > 0) {
			CloudListener cloudClient = (CloudListener) sourceHolders.get(0);
			ResourceBank store = ctx.getSceneGraph();
			ResourceLoader resourceStore = store.getLoader(0);
			if (resourceStore instanceof CloudResourceLoader) {
				((CloudResourceLoader) resourceStore).setCloudStore(cloudClient);
			}
		}
	}

	/**
	 * Forwarding comes first, so events emitted while slots handle the value, such as a loaded
	 * picture, are already pooled when the flush runs.
	 */
	@Override
	public void onValue(int msgId) {
		for (int n = 0; n < getSlotCount(); ++n) {
			SocialButtonBase s = getSlot(n);
			s.onValue(msgId);
		}
		eventBus.flush();
	}

	public final SocialButtonBase getSlot(final int idx) {
		return (SocialButtonBase) slots.get(idx);
	}

	public final SocialEntity getFirstEntity() {
		if (getEntityCount() == 0)
			return null;
		return getEntity(0);
	}

	public void removeListener(ButtonEventListener l) {
		sessionSlots.remove(l);
	}

	public final int getEntityCount() {
		// Returns 0 while the flag is clear, even if entities were added.
		if (hasAnyFlag(ENTITY_LIST))
			return entities.size();
		return 0;
	}

	public final SocialEntity getEntity(final int idx) {
		return (SocialEntity) entities.get(idx);
	}

	public final GameListener getSource(final int idx) {
		return (GameListener) eventSources.get(idx);
	}

	public final int getSourceCount() {
		return eventSources.size();
	}

	/**
	 * Returns null instead of an empty array, and a new array on each call.
	 */
	public GameListener[] getSourceArray() {
		final int n = eventSources.size();
		if (n == 0)
			return null;
		GameListener[] list = new GameListener[n];
		eventSources.copyInto(list);
		return list;
	}

	public final int getBindingCount() {
		return bindings.size();
	}

	/**
	 * Same null-when-empty rule as getSourceArray.
	 */
	public ModifierCallback[] getBindingArray() {
		final int n = bindings.size();
		if (n == 0)
			return null;
		ModifierCallback[] list = new ModifierCallback[n];
		bindings.copyInto(list);
		return list;
	}

	public final int getSourceHolderCount() {
		return sourceHolders.size();
	}

	public final ModifierCallback getBinding(final int indx) {
		return (ModifierCallback) bindings.get(indx);
	}

	public final CloudListener getSourceHolder(final int indx) {
		return (CloudListener) sourceHolders.get(indx);
	}

	public void refreshAll() {
		for (int n = 0; n < getSlotCount(); ++n) {
			SocialButtonBase s = getSlot(n);
			s.onInit();
		}
	}

	public void onStopAll() {
		for (int n = 0; n < getSlotCount(); ++n) {
			SocialButtonBase s = getSlot(n);
			s.onStop();
		}
	}

	public void onResumeAll() {
		for (int n = 0; n < getSlotCount(); ++n) {
			SocialButtonBase s = getSlot(n);
			s.onReset();
		}
	}

	public void onHideAll() {
		for (int n = 0; n < getSlotCount(); ++n) {
			SocialButtonBase s = getSlot(n);
			s.onHide();
		}
	}

	public void onShowAll() {
		for (int n = 0; n < getSlotCount(); ++n) {
			SocialButtonBase s = getSlot(n);
			s.onShow();
		}
	}

	/**
	 * Player name text from the command pipeline; callers treat null as unknown.
	 */
	public final String getPlayerName() {
		return context.getCommandPipeline().getDescription(2037347701);
	}

	@Override
	public final void onRecycle(final Poolable obj) {
		// Every object stored by emitEvent is a ButtonEvent, which the cast relies on.
		dispatchEvent((ButtonEvent) obj);
	}

	/**
	 * Flag bit gating entity access.
	 */
	private static final int ENTITY_LIST = 0x0001;
	/**
	 * Event codes carried in ButtonEvent.index.
	 */
	public static final int ON_LOGIN = 0;
	public static final int ON_LOGOUT = 1;
	public static final int ON_RESET = 2;
	public static final int ON_PICTURE_LOADED = 4;
	/**
	 * Filter values for countByPredicate.
	 */
	public static final int ITEM_FILTER_ALL = 0;
	public static final int ITEM_FILTER_ACTIVE = 1;
	public static final int ITEM_FILTER_INACTIVE = 2;
	/**
	 * Locale codes passed to loadAsset and matched by findSlot.
	 */
	public static final String LOCALE_CODE_FACEBOOK = "FACEBOOK";
	public static final String LOCALE_CODE_GOOGLE = "GOOGLE";
	public static final String LOCALE_CODE_TWITTER = "TWITTER";
	public static final String LOCALE_CODE_APPLE = "APPLE";
	public static final String LOCALE_CODE_AMAZON = "AMAZON";
}
