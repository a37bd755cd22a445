package com.ui.sprite.anim;

/**
 * TypeEffect derives its channel from the flags.
 */
public class TypeEffect extends SpriteEffect {

	public TypeEffect(int qualifierId, int ruleId, int flags, String name, int[] indices) {
		// The flags value selects the channel through mapType.
		super(qualifierId, ruleId, flags, name, mapType(flags), indices);
	}

	/** Maps 3 to channel 10, 9 to channel 11 and anything else to -1. */
	public static int mapType(int type) {
		final int result;

		switch (type) {
		default:
			result = -1;
			break;

		case 3:
			result = 10;
			break;

		case 9:
			result = 11;
			break;
		}

		return result;
	}

}
