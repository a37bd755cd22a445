/*
 * Animation node that puts a copy of the keyframes' entity into child slot 0 and keeps the first
 * value of channel 11 when the superclass leaves it unhandled. computeDistance passes that value,
 * cut to an int, to child 0.
 */
package com.ui.sprite.anim;

import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;

/**
 * ValueSprite.
 */
public class ValueSprite extends AnimSprite {
	private float value3;

	public ValueSprite(Scene context, int id, int type) {
		super(context, id, type, 0);
		setBits(2, 128);
		setFlag(1, false);
	}

    /**
     * Non-null keys must be an EntityCurve, or the cast throws.
     */
    @Override
    public void onChildrenChanged(Keyframes keys, int width) {
        // Slot 0 receives a copy of the entity of the keyframes.
        setChild(0, keys != null ? (SceneNode) ((EntityCurve) keys).getEntity().copy() : null);

        super.onChildrenChanged(keys, width);
    }

	@Override
	public boolean applyValues(int channel, float[] data) {
		boolean result = super.applyValues(channel, data);

		// Example: if the superclass returns false for channel 11 with data {2.7}, value3 becomes
		// 2.7 and computeDistance passes 2 to child 0.
		if (!result && channel == 11) {
			this.value3 = data[0];
			result = true;
		}
		return result;
	}

	@Override
	public int computeDistance(int query) {
		final int level = queryDepth(query);

		// The child's result is not used.
		getChildAt(0).computeDistance((int) this.value3);
		cachedDepth = level;

		return level;
	}

}
