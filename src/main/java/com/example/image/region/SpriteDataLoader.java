/*
 * Reads one XML byte array through a single parser in a fixed order: image files, then image
 * regions, then frames, then animations. Each step's result is the lookup table for the next, so
 * regions resolve against image files, frames against regions, and animations against frames. The
 * results are kept in four lists. build() copies them into arrays, encodes each into an int array,
 * turns it into a short array, and passes the four to PackedSprite.buildGroup.
 */
package com.example.image.region;

import com.app.core.util.ShortArrayStore;
import com.app.engine.xml.pull.util.XmlUtils;
import com.zaldarel.draw.PackedSprite;
import com.util.array.ObjectList;
import com.util.array.PrimitiveArrays;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Loads image file, image region, frame and animation data from XML and
  * packs it into short arrays for a sprite group.
  */
public class SpriteDataLoader {
	private ObjectList headerList = new ObjectList(10,10);
	private ObjectList regionList = new ObjectList(32,32);
	private ObjectList frameList = new ObjectList(64,64);
	private ObjectList animationList = new ObjectList(32,32);

	protected SpriteDataLoader(XmlPullParser xmlpullparser, byte[] data)
		throws IOException, XmlPullParserException
		{
		// All four sections come from this one stream, so the reader calls below must run in the
		// same order as the sections appear in the XML.
		xmlpullparser.setInput(new ByteArrayInputStream(data), "UTF-8");
		// headerList is replaced by the list that readImageFile returns, and that list's size sets
		// the length of the image file table.
		ImageFileData[] imageFiles = new ImageFileData[(this.headerList = ImageFileData.readImageFile(xmlpullparser)).size()];
		this.headerList.copyInto(imageFiles);

		ImageRegionData[] aSprites = ImageRegionData.readRegions(xmlpullparser, imageFiles);
		this.regionList.addAll(aSprites);

		FrameData[] frameArray = FrameData.readFrames(xmlpullparser, aSprites);
		this.frameList.addAll(frameArray);

		// The animation list is replaced by the returned list rather than filled by addAll like
		// the others.
		this.animationList = AnimationData.readAnimations(xmlpullparser, frameArray);
	}

	public static SpriteDataLoader load(byte[] data) {
		SpriteDataLoader ImageFile = null;

		// Load animations description from asset source.
		XmlPullParser xmlpullparser = XmlUtils.createParser();
		try {
			// Any exception thrown while reading is caught here, including parser errors and the
			// IllegalArgumentException thrown for bad labels, so the caller gets null.
			ImageFile = new SpriteDataLoader(xmlpullparser, data);
		} catch(Exception e) { 
			// failed.
		}
		return ImageFile;
	}

	public ShortArrayStore build() {
		ImageFileData[] imageFiles = new ImageFileData[headerList.size()];
		ImageRegionData[] aSprites = new ImageRegionData[regionList.size()];
		FrameData[] frameArray = new FrameData[frameList.size()];
		AnimationData[] animationArray = new AnimationData[animationList.size()];

		// build() only copies out of the lists, so calling it again encodes the same data.
		headerList.copyInto(imageFiles);
		regionList.copyInto(aSprites);
		frameList.copyInto(frameArray);
		animationList.copyInto(animationArray);

		int id = 1;
		int encoded[] = ImageFileData.toIntArray(imageFiles);
		short imageFileShorts[] = (short[])PrimitiveArrays.resizeArray((Object) encoded, id);
		encoded = ImageRegionData.toIntArray(aSprites);
		short regionShorts[] = (short[])PrimitiveArrays.resizeArray((Object) encoded, id);
		encoded = FrameData.encodeFrames(frameArray);
		short frameShorts[] = (short[])PrimitiveArrays.resizeArray((Object) encoded, id);
		encoded = AnimationData.encodeAnimations(animationArray);
		short animationShorts[] = (short[])PrimitiveArrays.resizeArray((Object) encoded, id);

		return PackedSprite.buildGroup(imageFileShorts, regionShorts, frameShorts, animationShorts);
	}
}
