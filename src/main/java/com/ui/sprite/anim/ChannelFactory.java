package com.ui.sprite.anim;

import com.b.e.q.transform2.Transform;
import com.b.e.view.ColorMath;

/**
 * ChannelFactory creates channels and keyframe sets and applies sampled values.
 */
public class ChannelFactory {
	/** Returns the smallest distance of the samplers, but not more than 0. */
	public static int minDistanceAcross(Sampler[] set, int timeOfDay) {
		// Starts at 0, so positive distances are never returned; only negative ones lower the
		// result.
		int nextTime = 0;

		for ( Sampler sources : set ) {
			if (sources == null) {
				continue;
			}

			final int beToNext = sources.computeDistance(timeOfDay);
			if (beToNext < nextTime) {
				nextTime = beToNext;
			}
		}

		return nextTime;
	}

	/** Creates a plain channel for id 10, else a segment channel. */
	public static Channel createChannel(int timeType) {
		final Channel result;

		switch (timeType) {
		case 10:
			// Channel 10 has no values, so it gets a plain channel that reports only its segment.
			result = new Channel();
			break;
		default:
			result = new SegmentChannel();
		}

		result.setChannel(timeType);
		return result;
	}

	/** Creates a single key set holding the channels of one color value. */
	public static KeyframeCurve createScalarKeyframes(int domain, int x, int y) {
		final int width = ColorMath.channelCountOf(y);
		final float[] values = new float[width];

		ColorMath.writeFloatPixel(x, y, values, 0);

		// A single key at time 0 with rate 5; count 1 makes the time wrap around the limit 0.
		final KeyframeCurve js = createKeyframesFrom(new int[] { 0 }, values, width, 5, domain);
		js.setCount(1);

		return js;
	}

	public static KeyframeCurve createSegmentKeyframes(int domain, int x, int y, int flags) {
		// The same value at both ends, with the second key at time 5 and count mode 2.
		return createRangeKeyframes(domain, x, x, y, flags, 5, 2);
	}

	/**
	 * Creates a two key set from a left and a right color value.
	 *
	 * @param domain - flags set on the keyframes.
	 * @param left - left value.
	 * @param right - right value.
	 * @param flags - color format.
	 * @param period - time of the second key.
	 * @param clampEdge - rate of the keyframes.
	 * @param segmentStyle - count mode of the keyframes.
	 */
	public static KeyframeCurve createRangeKeyframes(int domain, int left, int right, int flags,
	                                              int period, int clampEdge, int segmentStyle) {
		final int width = ColorMath.channelCountOf(flags);

		// Two keys of width values each, for example 4 channels give 8 floats.
		final int outputSize = width * 2;
		final float[] value = new float[outputSize];

		ColorMath.writeFloatPixel(left, flags, value, 0);
		ColorMath.writeFloatPixel(right, flags, value, width);

		final KeyframeCurve result = createKeyframesFrom(new int[] { 0, period }, value, width, clampEdge, domain);
		result.setCount(segmentStyle);

		return result;
	}

	public static KeyframeCurve createKeyframesFrom(int[] seg, float[] buf, int width, int clampEdge, int domain) {
		final KeyframeCurve k = new KeyframeCurve(seg, buf, width, clampEdge);
		k.setFlags(domain);
		return k;
	}

	/** Creates a three key set going from the left value to the middle one and back. */
	public static KeyframeCurve createTripleKeyframes(int domain, int left, int mid, int format,
	                                               int period, int clampEdge, int segmentStyle) {
		final int width = ColorMath.channelCountOf(format);

		final int outputSize = width * 3;
		final float[] value = new float[outputSize];

		ColorMath.writeFloatPixel(left, format, value, 0);
		ColorMath.writeFloatPixel(mid, format, value, width);
		// width << 1 is the offset of the third key; it repeats the left value so the set returns
		// to its start.
		ColorMath.writeFloatPixel(left, format, value, width << 1);

		final int episode = period;

		final KeyframeCurve keys =
			createKeyframesFrom(
				new int[] { 0, episode, episode << 1 },
				value,
				width,
				clampEdge,
				domain
			);
		keys.setCount(segmentStyle);

		return keys;
	}

	/**
	 * Applies a translation (12), scale (13) or four value (14) command to the transform.
	 *
	 * @return true if it was known type, else false for unknown.
	 */
	public static boolean applyDrawCommand(Transform target, int itemId, Object contents) {
		boolean result = false;

		switch (itemId) {
		case 12:
			// Contents must be a float array of at least 3 values (4 for id 14), or the cast or
			// index fails.
			final float[] values = (float[]) contents;
			target.setTranslation(values[0], values[1], values[2]);
			result = true;
			break;
		case 13:
			final float[] values_2 = (float[]) contents;
			target.setScale(values_2[0], values_2[1], values_2[2]);
			result = true;
			break;
		case 14:
			final float[] values_3 = (float[]) contents;
			target.setScale4(values_3[0], values_3[1], values_3[2], values_3[3]);
			result = true;
			break;
		default:
			break;
		}

		return result;
	}
}
