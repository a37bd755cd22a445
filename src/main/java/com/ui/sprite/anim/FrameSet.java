package com.ui.sprite.anim;

import com.core.util.CloneUtil;
import com.core.util.Copyable;
import com.core.util.Disposable;
import com.util.array.ObjectList;

/**
 * FrameSet holds channels and writes their sampled values into a sampler.
 */
public class FrameSet implements Copyable, Disposable {

	/** Last input evaluated and its result. */
	private int cachedInput, cachedResult;

	/** Channels of this set. */
	private ObjectList frames;

	/** Scratch array for passing a single value. */
	private static final float[] scratch = new float[1];

	/** Default constructor. */
	public FrameSet() {
		// Starts with room for two channels.
		this(2);
	}

	/** Creates a set with the given initial list capacity. */
	public FrameSet(int width) {
		frames = new ObjectList(width);
		reset();
	}

	/** Copy Constructor. */
	public FrameSet(FrameSet data) {
		// The cache is copied, so the copy also returns the same result for the same input.
		frames = (ObjectList) CloneUtil.cloneOf(data.frames);

		cachedInput = data.cachedInput;
		cachedResult = data.cachedResult;
	}

	@Override
	public void dispose() {
		this.frames.clear();
		this.frames = null;
	}

	/**
	 * Writes the values of all channels at the given time into the sampler and returns
	 * the shortest distance until a channel changes. The result for the last time is cached.
	 */
	public int evaluateFrames(Sampler sampler, int timeOfDay) {
		// A repeated time returns the cached distance without writing values again, so a new
		// sampler given the same time receives nothing.
		if (timeOfDay == this.cachedInput) {
			return this.cachedResult;
		} else {
			this.cachedInput = timeOfDay;
		}

		int minDistance = 0x7FFFFFFF;

		final ObjectList list = this.frames;
		if (list != null) {
			final int size = list.size();

			// Computed before writing, because distanceAt also resamples each channel's values and
			// segment.
			minDistance = Channel.minDistance(timeOfDay, minDistance, frames);

			for (int i = 0; i < size; i++) {
				final Channel animFrame = (Channel) frames.get(i);
				final int channel = animFrame.channel;
				float[] data = animFrame.values;

				// Channel 10 has no values; its segment index is passed instead.
				if (data == null) {
					if (channel == 10) {
						// The shared static scratch array means that evaluation must not run on
						// more than one thread at a time.
						data = scratch;
						data[0] = animFrame.segment;
					}
				}

				if (data != null) {
					sampler.applyValues(channel, data);
				}
			}
		}

		this.cachedResult = minDistance;
		return minDistance;
	}

	/** Get a channel by index. */
	public final Channel getFrame(int index) {
		return (Channel) frames.get(index);
	}

	public void addFrame(Channel frame) {
		frames.add(frame);
	}

	/** Clears the cached result. */
	public void reset() {
		// MIN_VALUE is used as "no input yet", so a first call with that time would hit the empty
		// cache.
		this.cachedInput = Integer.MIN_VALUE;
		this.cachedResult = 0x7FFFFFFF;
	}

	@Override
	public Object copy() {
		return new FrameSet(this);
	}
}
