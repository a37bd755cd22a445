package com.ui.sprite.anim;

/**
 * SegmentChannel interpolates the values of its keyframe curve.
 */
public class SegmentChannel extends Channel {

	@Override
	protected void findSegment(float value) {
		// Needs values to be sized by setKeyframes before this runs.
		super.findSegment(value);
		// Write the interpolated values of the found segment.
		((KeyframeCurve) keyframes).sampleAt(segment, value, values);
	}

	/** Sets the keyframes and sizes the value array to their stride. */
	@Override
	public void setKeyframes(Keyframes keys) {
		super.setKeyframes(keys);

		if (keys == null) {
			this.values = null;
		} else {
			// The keyframes must be a KeyframeCurve here.
			final int width = ((KeyframeCurve) keyframes).stride;
			if (values == null || values.length != width) {
				values = new float[width];
			}
		}
	}

}
