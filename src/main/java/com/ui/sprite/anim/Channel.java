package com.ui.sprite.anim;

import com.app.entity.Entity;
import com.util.array.ObjectList;

/**
 * Channel samples a keyframe set through a linear curve.
 */
public class Channel extends Entity {
	/** Set by findSegment: whether the input lay at an end of the keyframe range. */
	private static final boolean[] hitFlag = new boolean[1];

	/** Curve mapping the input time to keyframe time. */
	protected LinearCurve curve;

	/** Keyframes sampled by this channel. */
	protected Keyframes keyframes;

	/** Last input time that was sampled. */
	private int lastTime = 0x80000000;

	/** Current keyframe segment index, or -1. */
	protected int segment = -1;

	/**
	 * Not read within this class.
	 */
	private int cachedLimit = 0x7FFFFFFF;

	/** Current keyframe values. */
	protected float[] values;

	/** Channel id. */
	protected int channel = -1;

	public Channel() {
		super(202);
	}

	/** Returns the smallest of minDistance and the distances of all channels in the list. */
	public static int minDistance(int timeOfDay, int minDistance, ObjectList list) {
		final int width = list.size();

		for (int i = 0; i < width; ++i) {
			final Channel animFrame = (Channel) list.get(i);

			final int distance = animFrame.distanceAt(timeOfDay);

			if ((distance < minDistance)) {
				minDistance = distance;
			}
		}

		return minDistance;
	}

	/** Finds the segment for the given keyframe time; subclasses also sample values. */
	protected void findSegment(float value) {
		// hitFlag is static and shared, so it is only valid right after this call.
		segment = keyframes.findSegment(value, hitFlag);
	}

	/** Set the curve used to drive the playhead. */
	public void setCurve(LinearCurve curve) {
		this.curve = curve;
	}

	public void setKeyframes(Keyframes chain) {
		keyframes = chain;
	}

	public final Keyframes getKeyframes() {
		return keyframes;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	/**
	 * Returns the distance of the time from the curve's range and resamples the
	 * keyframes when the time lies inside it. Returns Integer.MAX_VALUE when nothing
	 * will change anymore.
	 */
	public int distanceAt(int timeOfDay) {
		final LinearCurve c = curve;
		final int result;

		if (c == null || keyframes == null) {
			result = 0x7FFFFFFF;
		} else {
			result = c.rangeDistance(timeOfDay);
			// Resample when the time changed or the curve or keyframes are flagged.
			if ((result == 0) &&
				(timeOfDay != lastTime || curve.hasAnyFlag(2) || keyframes.hasAnyFlag(2))) {
				// The input goes through the curve first, then wraps if count is 1, and only then
				// is looked up.
				this.findSegment(keyframes.clampValue(curve.evaluate(timeOfDay)));

				this.lastTime = timeOfDay;

				// Reaching the last key of a set that does not wrap ends the changes.
				if (keyframes.count != 1 && hitFlag[0] && this.segment == keyframes.end) {
					return 0x7FFFFFFF;
				}
			}
		}

		return result;
	}

	public final LinearCurve getCurve() {
		return this.curve;
	}

}
