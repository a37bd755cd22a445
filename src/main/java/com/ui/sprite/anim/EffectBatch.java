package com.ui.sprite.anim;

import com.app.core.pairs.PairSet;
import com.b.e.scene.Scene;

/**
 * EffectBatch: an effect with fixed keyframe sets.
 */
public class EffectBatch extends SpriteEffect {

	public EffectBatch(int qualifierId, int ruleId, int flags, String name, int channel, Keyframes[] curves, int[] indices) {
		// The flags and name passed in are not used; -1 and null are passed instead.
		super(qualifierId, ruleId, -1, null, channel, indices);
		ruleAt(0).setValue(curves);
	}

	/**
	 * Adds one effect to the scene for each pair of ids in ints, using the key map
	 * with the same pair index.
	 */
	public static void addEffects(Scene scene, int[] ints, int channel, Keyframes[] curves, int[][] keyMaps) {
		// ints holds pairs; an odd last entry is ignored, and keyMaps needs at least len entries.
		final int len = ints.length / 2;
		for (int i = 0, j = 0; i < len; ++i, j += 2) {
			final EffectBatch stream = new EffectBatch(ints[j + 0], ints[j + 1], -1, null, channel, curves, keyMaps[i]);
			scene.addDrawable(stream);
		}
	}

	/**
	 * Same as addEffects, with the id pairs given as a pair set.
	 */
	public static void apply(Scene scene, PairSet pairs, int channel, Keyframes[] curves, int[][] keyMaps) {
		for (int i = 0; i < pairs.pairCount(); ++i) {
			final EffectBatch stream = new EffectBatch(pairs.firstOf(i), pairs.secondOf(i), -1, null, channel, curves, keyMaps[i]);
			scene.addDrawable(stream);
		}
	}
}
