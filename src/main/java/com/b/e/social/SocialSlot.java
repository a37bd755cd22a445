/*
 * State lives in a small property bag of named values: the local-member flag, names, a picture URI
 * and per-attribute ints written by updateState. onValue fills in the first name from the player
 * name for the local member and drives a two-step picture load through the owner's data store. The
 * first call requests the picture URI and keeps the returned entry id. A later call reads that
 * entry and hands it to setPicture, which emits ON_PICTURE_LOADED. A copy shares the picture and
 * retains the store entry, and dispose releases it once.
 */
package com.b.e.social;

import com.b.e.props.PropertyBag;
import com.zaldarel.draw.Bitmap2;
import com.game.level.LevelBase;
import com.b.e.tag.Localized;
import com.core.util.CloneUtil;
import com.core.util.Copyable;
import com.core.util.Disposable;
import com.core.util.IntTarget;

/*
 * A player entry of a social service, holding its properties and picture.
 */
public class SocialSlot implements Localized, Copyable, Disposable, IntTarget {
	public static final String NAME_FIRST = "NAME_FIRST";
	public static final String LOCALIZED_NAME = "NAME";
	public static final String LOCAL_MEMBER = "LOCAL";
	public static final String PICTURE_URI = "PICTURE_URI";
	private final PropertyBag state;
	/**
	 * Data store entry id of the picture, or -1 when none is held.
	 */
	private int slotId;
	private String contentId;
	private SocialButtonBase owner;
	private LevelBase pendingCallback;
	private Bitmap2 picture;

	public SocialSlot(final SocialButtonBase parent, final String id) {
		owner = parent;
		state = new PropertyBag(4);
		slotId = -1;
		setContentId(id);
		initState(state);
	}

	/**
	 * The state bag is copied and the callback cloned, but the picture is shared. Retaining the
	 * store entry lets this copy and its source each release it in dispose.
	 */
	public SocialSlot(SocialSlot parent) {
		owner = parent.owner;
		contentId = parent.contentId;
		state = (PropertyBag) parent.state.copy();
		slotId = parent.slotId;
		picture = parent.picture;
		pendingCallback = (LevelBase) CloneUtil.cloneOf(parent.pendingCallback);
		if (owner != null && slotId != -1) {
			owner.getDataStore().getEntry(slotId).retain();
		}
	}

	@Override
	public void dispose() {
		if (slotId != -1) {
			owner.getDataStore().releaseEntry(slotId, true);
			// Resetting to -1 makes a second dispose skip the release.
			slotId = -1;
		}
		picture = null;
	}

	public final void setCallback(LevelBase item) {
		pendingCallback = item;
	}

	public void setPicture(Bitmap2 pic) {
		picture = pic;
		if (picture != null) {
			SocialManager container = getManager();
			if (container != null)
				container.emitEvent(owner, this, SocialManager.ON_PICTURE_LOADED);
		}
	}

	protected void initState(PropertyBag state) {
		state.putBoolean(LOCAL_MEMBER, false);
	}

	public void setContentId(String id) {
		contentId = id;
	}
	
	/**
	 * Only the owner's title attribute is special. With flags 1 on a local member it is not
	 * stored; otherwise the callback is cleared and the value stored. Any other attribute is
	 * always stored.
	 */
	public void updateState(String attrName, int value, int flags) {
		boolean commit = true;
		if (attrName.equals(owner.getTitleText())) {
			if (flags == 1 && getState().getBooleanValue(LOCAL_MEMBER)) {
				commit = false;
			} else
				setCallback(null);
		}
		if (commit)
			getState().putInt(attrName, value);
	}

	@Override
	public void onValue(int msgId) {
		PropertyBag pb = getState();
		if (pb.getStringValue(NAME_FIRST) == null) {
			if (pb.getBooleanValue(LOCAL_MEMBER)) {
				if (owner != null) {
					String name = getManager().getPlayerName();
					if (name != null) {
						pb.putObject(NAME_FIRST, name);
					}
				}
			}
		}
		// With no picture, the first pass requests it and keeps the entry id; a later pass, with
		// the id set, reads the loaded entry.
		if (picture == null) {
			if (slotId == -1) {
				String uri = getState().getStringValue(PICTURE_URI);
				if (uri != null) {
					slotId = owner.getDataStore().loadResource(uri, 2, 137);
				}
			} else
				loadPicture();
		}
	}

	/**
	 * Integer.MIN_VALUE means not set, which onItemChanged relies on.
	 */
	public int getIntValue(final String attrName) {
		return getState().getInt(attrName, Integer.MIN_VALUE);
	}

	public final SocialManager getManager() {
		if (owner == null)
			return null;
		return owner.getManager();
	}

	public final PropertyBag getState() {
		return state;
	}

	public final Bitmap2 loadPicture() {
		if (picture == null && slotId != -1) {
			Bitmap2 entry = (Bitmap2) owner.getDataStore().getEntryData(slotId);
			setPicture(entry);
		}
		return picture;
	}

	@Override
	public Object copy() {
		return new SocialSlot(this);
	}

	@Override
	public final String getLocale() {
		return contentId;
	}
}
