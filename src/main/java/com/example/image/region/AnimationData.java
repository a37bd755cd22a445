package com.example.image.region;

import com.b.e.n.animation.AnimationBase;
import com.b.e.tag.LocaleLookup;
import com.b.e.tag.TagUtils;
import com.b.e.text.StringSplitter;
import com.b.e.xmlobject.XmlDataObject;
import com.core.util.Supplier;
import com.util.array.ObjectList;
import com.util.array.PrimitiveArrays;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *  Stores animation information loaded from the animation data XML file.
 */
public class AnimationData extends AnimationBase {
	private static final Supplier factory = new AnimationFactory();

	private FrameData[] frames; 		//!< Array of pointers to all frames in this animation
	private int[] durations; 		//!< Array of frame durations

	public static ObjectList readAnimations(XmlPullParser xml_animations, FrameData[] xml_frame_data_array) throws IOException, XmlPullParserException {
		// Reads the "animations" container of "animation" elements, resolving frame labels against
		// the given frames.
		return readChildList(xml_animations, factory, "animations", "animation", xml_frame_data_array, 32, 11);
	}

	/** Packs the animations into an int array: the count, an offset per animation,
	 * then per animation a header of 6 values (key high/low, end action, count,
	 * frame count, first duration or -2 for individual durations) followed by
	 * the frame indices, each paired with its duration when durations are individual. */
	public static int[] encodeAnimations(AnimationData[] animations) {
		int total_anims = animations.length;
		// Offsets start after the count slot and one offset slot per animation.
		int index = total_anims+1;
		int bufsize = index;
		for(int optr=0;optr<total_anims;optr++) {
			AnimationData animation = animations[optr];
			int total_frames = animation.getFrameCount();
			// Each animation takes a 6-value header plus one slot per frame, and one more per
			// frame when durations are individual. For example, 3 frames with individual durations
			// take 6+3+3 = 12 slots.
			bufsize += total_frames + 6;
			if(animation.hasIndividualDurations()) 
				bufsize += total_frames;
		}
		int[] output = new int[bufsize];
		output[0] = total_anims;
		// sptr fills the offset table while index advances through the data area.
		for(int optr=0,sptr=1;optr<total_anims;optr++) {
			AnimationData animation = animations[optr];
			output[sptr++] = index;
			int keyhash = animation.getKey2();
			output[index+0] = TagUtils.upper16(keyhash);
			output[index+1] = TagUtils.lower16(keyhash);
			output[index+2] = animation.getEndAction();
			output[index+3] = animation.getCount();
			
			int total_frames = animation.getFrameCount();
			output[index+4] = total_frames;
			boolean has_durations = animation.hasIndividualDurations();
			int frame_inc = 1;
			if(has_durations) {
				// -2 marks interleaved (frame, duration) pairs in place of a shared duration.
				output[index+5] = -2;
				frame_inc = 2;
			} else {
				output[index+5] = animation.getDuration(0);
			}
			index += 6;
			for(int c=0;c<total_frames;c++) {
				FrameData frame = animation.getFrame(c);
				output[index+0] = frame.getIndex();
				if(has_durations) output[index+1] = animation.getDuration(c);
				index += frame_inc;
			}
		}
		return output;
	}
	
	/** Retrieves the animation total duration from the individual frame durations.
	 * @return The animation total duration. */
	private int computeDuration () {
		int total_frames = frames.length;
		int animationduration;
		// A single duration is shared by all frames. For example, 100 with 4 frames gives 400.
		if(durations.length == 1) {
			animationduration = durations[0]*total_frames;
		} else {
			animationduration = PrimitiveArrays.sumIntRange(durations, 0, durations.length);
		}
		return animationduration;
	}

	//! Constructs Animation from input XML data
	/*! Acquires data from an XML file, using the given array of frames
	 * as the frames used by this animation. */
	@Override
	public void readAttributes (XmlPullParser p, Object frames) {
		String	strFrameLabelStart = null;
		FrameData[] frames_array = (FrameData[]) frames;
		FrameData[] tr = null;
		int[] durations_array = null;
		int nFrames = 0;
		int commonDuration= 0;
		for(int a=0, n=p.getAttributeCount();a<n;a++) {
			if(p.getAttributeName(a).compareTo("frameDuration") == 0)
				commonDuration = Integer.parseInt(p.getAttributeValue(a));
		}

		int c = 0;
		for(int count=p.getAttributeCount();c<count;c++) {
			String name = p.getAttributeName(c);
			String value = p.getAttributeValue(c);
			// Attributes handled by the base class are skipped here.
			if(readAttribute(name, value)) continue;
			if (name.compareTo("frames") == 0) {
				// Acquire frames array from comma separated list of frame labels.
				int i;
				// A '-' anywhere in the list switches every entry to per-frame durations, such as
				// "walk1-100". Entries without a dash then need frameDuration.
				boolean perFrameDuration = (value.indexOf('-') != -1);
				String[] tokens = new StringSplitter(value, ',').getTokens();
				tr = new FrameData[tokens.length];
				if(perFrameDuration) 
					durations_array = new int[tokens.length];
				for(i=0;i<tokens.length;i++) {
					String frameName = tokens[i];
					if(perFrameDuration) {
						int dashPos = frameName.indexOf('-');
						if(dashPos != -1) {
							String durationString = frameName.substring(dashPos+1);
							durations_array[i] = Integer.parseInt(durationString);
							frameName = frameName.substring(0, dashPos);
						} else if(commonDuration != 0) {
							durations_array[i] = commonDuration;
						} else {
							throw new IllegalArgumentException("XmlDataAnimation.read(): Unspecified individual frame duration with no global setting to fall back on!");
						}
					}
					int idx = LocaleLookup.indexOfLocale(frames_array, frameName, 0);
					if(idx == -1) {
						throw new IllegalArgumentException("XmlDataAnimation.read(): Invalid frame label - " + frameName);
					}
					tr[i] = frames_array[idx];
				}
			} else if(name.compareTo("frameLabelStart") == 0) {
				strFrameLabelStart = value;
			} else if(name.compareTo("nFrames") == 0) {
				nFrames = Integer.parseInt(value);
			} else if(name.compareTo("frameDuration") == 0) {
				commonDuration= Integer.parseInt(value);
			} else {
				throw new IllegalArgumentException("XmlDataAnimation.read(): Invalid attribute in XML: " + name);
			}
		}

		// Without per-frame durations, a nonzero frameDuration is required and is stored as a
		// one-element array.
		if(durations_array == null) {
			if(commonDuration == 0) {
				throw new IllegalArgumentException("XmlDataAnimation.read(): No frame duration specified!");
			}
			durations_array = new int[1];
			durations_array[0] = commonDuration;
		}

		//! If "frames" is not specified, frames are generated
		//  from strFrameLabelStart and nFrames
		if (tr != null)
		{
			// An nFrames value of 0 skips the count check against the explicit list.
			if (nFrames > 0 && tr.length != nFrames)
			{
				throw new IllegalArgumentException("XmlDataAnimation.read(): Individual frame total and specified number of frames do not match!");
			}
		}
		else
		{
			if (strFrameLabelStart != null && nFrames > 0)
			{
				if (tr == null)
				{
					tr = new FrameData[nFrames];
					String strLabelBase;
					int nLabelStart;
					int i;
	
					// Labels are built as the base plus an increasing number. For example, "run3"
					// with nFrames 2 gives "run3" and "run4".
					strLabelBase = XmlDataObject.stripTrailingDigits(strFrameLabelStart);
	
					//! Parsing digits at the end of string
					nLabelStart = parseIndexSuffix(strFrameLabelStart, strLabelBase);
	
					for (i = 0; i < nFrames; ++i)
					{
						// Constructing frames label 
						String		strTempFrameLabel = strLabelBase + (nLabelStart + i);
						int idx = LocaleLookup.indexOfLocale(frames_array, strTempFrameLabel, 0);
						if(idx == -1) {
							throw new IllegalArgumentException("XmlDataAnimation.read(): Invalid frame label - " + strTempFrameLabel);
						}
						tr[i] = frames_array[idx];
					}
				}
			}
			else
			{
				throw new IllegalArgumentException("XmlDataAnimation.read(): strFrameLabelStart=" +strFrameLabelStart+" nFrames="+nFrames);
			}
		}
		// Frames must be set before durations, because setDurations computes the total from the
		// frame count.
		setFrames(tr);
		setDurations(durations_array);
	}

	//! Configure animation to use given array of individual frame durations
	public void setDurations (int[] array) {
		// Defensive copy; the total duration is stored through setCount.
		durations = new int[array.length];
		System.arraycopy(array, 0, durations, 0, durations.length);
		setCount(computeDuration());
	}

	//! Configure animation to use given array of frames
	public void setFrames (FrameData[] array) {
		frames = new FrameData[array.length];
		System.arraycopy(array, 0, frames, 0, frames.length);
	}

	public FrameData getFrame (int index) { return frames[index]; }
	public int getDuration (int index) {
		int total = frames.length;
		// When the array lengths match, durations are per frame; otherwise durations[0] is shared.
		if(total == durations.length) {
			return durations[index];
		}
		return durations[0];
	}
	public int getFrameCount () { return frames.length; }
	public boolean hasIndividualDurations () { return frames.length == durations.length; }
}
