package com.ui.sprite.anim;

/**
 * Sampler.
 */
public interface Sampler {
	/** Apply the values of a channel. */
	boolean applyValues(int channel, float[] values);

	/** Return the distance of the sampler from the given time value. */
	int computeDistance(int timeOfQuery);
}
