package com.b.e.scene2;

import com.b.e.scene.SceneNode;

/**
* Utility functions.
*/
public abstract class ElementUtils {
	/**
	 * Converts the specified radians to degrees; values very close to zero
	 * become zero.
	 *
	 * @param rad
	 *       the angle in radians
	 * @return the angle in degrees
	 */
	public static float radiansToDegrees(final float rad) {
		final float deg = rad * 57.295776f;
		// Results below 1e-5 degrees in magnitude are snapped to exactly 0.
		return (Math.abs(deg) < 0.00001f) ? 0.0f : deg;
	}

	/**
	 * Return a potential widget instance the provided element belongs in.
	 *
	 * @param p
	 *       the p
	 * @return the scene base2
	 */
	public static SceneBase2 findParentWidget(SceneNode p) {
		// The element itself is never returned, only its ancestors; it must not be null.
		while ((p = p.getParent()) != null) {
			if (p instanceof SceneBase2) {
				return (SceneBase2) p;
			}
		}
		return null;
	}

	/**
	 * Test if the provided kind may receive input.
	 *
	 * @param kind
	 *       the kind
	 * @return true, if is interactive kind
	 */
	public static boolean isInteractiveKind(final int kind) {
		// Kinds 7 to 11 match the node ids attached in the SceneBase constructor.
		switch (kind) {
		case 7:
		case 8:
		case 9:
		case 10:
		case 11: {
			return false;
		}
		default: {
			return true;
		}
		}
	}

	/**
	 * Return the outermost widget the provided element belongs in.
	 *
	 * @param p
	 *       the p
	 * @return the scene base2
	 */
	public static SceneBase2 findRootWidget(final SceneNode p) {
		SceneBase2 root = null;
		SceneNode current = p;
		// Keeps climbing through nested widgets and returns the last one found, or null if there
		// is none.
		do {
			current = findParentWidget(current);
			if (current instanceof SceneBase2) {
				root = (SceneBase2) current;
			}
		} while (current != null);
		return root;
	}
}
