package com.example.image.region;

import com.b.e.tag.LocaleLookup;
import com.b.e.xmlobject.XmlDataObject;
import com.util.array.ObjectList;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Storage object representing a set of image regions which comprise an
 *  animation frame.  Contains the list of DrawRegions used by the frame.
 */
public class FrameData extends XmlDataObject {
	/**
	 * Always set by setSingleRegion or allocateRegions before the region count is used.
	 */
	private DrawRegionData[] regions;		//!< Array of pointers to regions used by this frame

	/** Packs the frames into an int array: the count, an offset per frame,
	 * then per frame its region count followed by 4 values per region
	 * (region index, anchor, drawPosX, drawPosY). */
	public static int[] encodeFrames(FrameData[] frames) {
		int total_frames = frames.length;
		// Frame data starts after the count slot and one offset slot per frame.
		int index = total_frames+1;
		int bufsize = index;
		for(int optr=0;optr<total_frames;optr++) {
			FrameData frame = frames[optr];
			int total_regions = frame.getRegionCount();
			// Each frame takes one count slot plus 4 slots per region. For example, 2 regions take
			// 9 slots.
			bufsize += (total_regions*4) + 1;
		}
		int[] output = new int[bufsize];
		output[0] = total_frames;
		for(int optr=0,sptr=1;optr<total_frames;optr++) {
			FrameData frame = frames[optr];
			output[sptr++] = index;
			int total_regions = frame.getRegionCount();
			output[index+0] = total_regions;
			index++;
			
			DrawRegionData drawregion;
			for(int c=0;c<total_regions;c++) {
				drawregion = frame.getRegion(c);
				// Region indices refer to the order in the packed region table.
				output[index+0] = drawregion.getRegion().getIndex();
				output[index+1] = drawregion.getAnchor();
				output[index+2] = drawregion.getDrawPosX();
				output[index+3] = drawregion.getDrawPosY();
				// Move pointer over data
				index+=4;
			}
		}
		return output;
	}
	
	//! Power method used to create arrays of frames from a frame image
	private static FrameData[] readFrameBlock (XmlPullParser p, ImageRegionData[] xml_image_region_array) throws IOException {
		// nObjectCount holds the anchor and defaults to 9 when no anchor attribute is given.
		int nRegIndexStart = 0, nFrameStart = 0,
			nTransform = 0, nFrames = 0, nObjectCount = 9;
		FrameData[] data = null;
		String strFrameBaseLabel = null;
		String strRegBaseLabel = null;
		for(int i=0,count = p.getAttributeCount();i<count;i++) {
			String name = p.getAttributeName(i);
			String value = p.getAttributeValue(i);
			if (name.compareTo("labelStart") == 0) {
				strFrameBaseLabel = value;
			} else if (name.compareTo("nFrames") == 0) {
				nFrames = Integer.parseInt(value);
			} else  if (name.compareTo("regLabelStart") == 0) {
				strRegBaseLabel = value;
			} else if (name.compareTo("anchor") == 0) {
				nObjectCount = G2DUtil.parseAnchor(value);
			}  else if (name.compareTo("transform") == 0) {
				nTransform = G2DUtil.parseTransform(value);
			} else {
				throw new IllegalArgumentException("XmlDataFrame.createBlockFromXml(): Invalid attribute in XML: " + name);
			}
		}
		// When nFrames is 0 or missing, null is returned, and readFrames would fail on
		// null.length.
		if(nFrames > 0) {
			data = new FrameData[nFrames];

			String strLabelBase = XmlDataObject.stripTrailingDigits(strFrameBaseLabel);
			String strRegLabelBase = XmlDataObject.stripTrailingDigits(strRegBaseLabel);

			//! Get start digits in frame and region labels
			//  Parsing digits at the end of string
			nFrameStart = parseIndexSuffix(strFrameBaseLabel, strLabelBase);
			// Frame i uses region number start+i, so the frame and region labels advance in step.
			nRegIndexStart = parseIndexSuffix(strRegBaseLabel, strRegLabelBase);
			// Compute individual frame attributes.
			for(int i=0;i<nFrames;i++) {
				FrameData animationframedata = new FrameData();
				String strTempFrameLabel = strLabelBase + (nFrameStart + i);
				animationframedata.setLanguage(strTempFrameLabel);
				//! Look up region based on label
				String strTempRegLabel = strRegLabelBase + (nRegIndexStart + i);
				int idx = LocaleLookup.indexOfLocale(xml_image_region_array, strTempRegLabel, 0);
				if(idx == -1) {
					throw new IOException("createFrameDataBlock(): Invalid image region label - " + strTempRegLabel);
				}
				ImageRegionData imageRegion = xml_image_region_array[idx];
				DrawRegionData drawregiondata = new DrawRegionData();
				// Block frames always use an anchor, never an explicit position.
				drawregiondata.configureRegion(imageRegion, Integer.MIN_VALUE, Integer.MIN_VALUE, nObjectCount, nTransform);
				animationframedata.setSingleRegion(drawregiondata);
				data[i] = animationframedata;
			}
		}
		return data;
	}

	//! Retrieves array of frames from input XML data
	public static FrameData[] readFrames (XmlPullParser p, Object xml_image_region_array) throws IOException, XmlPullParserException {
		ObjectList datalist = new ObjectList(32,32);
		FrameData[] data = null;
		String name;
		ImageRegionData[] regiontable = (ImageRegionData[])xml_image_region_array;
		while(p.nextTag() != p.START_TAG);
		p.require(p.START_TAG, null, "frames");
		while(p.nextTag()!=p.END_TAG) {
			name = p.getName();
			boolean eat = true;
			if (name.compareTo("frame_block") == 0) {
				// Check each block frame for a duplicate label, then add it.
				FrameData[] blockFrames = readFrameBlock(p, regiontable);
				for(int c=0;c<blockFrames.length;c++) {
					FrameData frame = blockFrames[c];
					String id = frame.getLocale();
					int idx = LocaleLookup.indexOfLocale(datalist, id, 0);
					if(idx != -1) {
						throw new IllegalArgumentException("XmlDataFrame.createFromXml(): Duplicate label error: " + id);
					} else {
						// The index equals the position in the list; encoded region and frame
						// indices rely on this.
						frame.setIndex(datalist.size());
						datalist.add(frame);
					}
				}
			} else if (name.compareTo("frame") == 0) {
				// Create a single frame from its attributes.
				FrameData frame = new FrameData();
				frame.readAttributes(p, regiontable);
				// Attached to the list before its index is set and it is added.
				frame.attachTo(datalist);
				frame.setIndex(datalist.size());
				datalist.add(frame);
				// The end tag is consumed here only if the region reader has not already consumed it.
				eat = p.getEventType() == p.START_TAG;
			} else {
				throw new IllegalArgumentException("XmlDataFrame.loadFrameData(): Unknown tag: "+name);
			}
			if(eat) {
				p.nextTag();
				p.require(p.END_TAG, null, name);
			}
		}
		// Save out collected data.
		int l = datalist.size();
		// Returns null, not an empty array, when there are no frames.
		if(l > 0) {
			data = new FrameData[l];
			datalist.copyInto(data);
		}
		return data;	
	}

	//! Creates list of DrawRegions
	/*! For this frame, allocate an array of draw_region pointers sized
	 * to the given list and fill it from the list. */
	public void allocateRegions (ObjectList dst) {
		regions = new DrawRegionData[dst.size()];
		dst.copyInto(regions);
	}

	public void setSingleRegion (DrawRegionData xmldatadrawregion) {
		regions = new DrawRegionData[1];
		regions[0] = xmldatadrawregion;
	}

	//! Retrieves array of frame regions from input XML data
	/*! Acquires data from an XML file, using the given
	 * array of XmlDataImageRegion objects to load the frame data. */
	@Override
	public void readAttributes(XmlPullParser xml_frame_element, Object regiontable) throws IOException, XmlPullParserException {
		// -1 means no anchor, which configureRegion treats as a placement at explicit coordinates.
		int anchor = -1;
		int transform = 0;
		ImageRegionData imageregiondata = null;

		String name = null;
		String value = null;
		ImageRegionData[] regiontable_array = (ImageRegionData[])regiontable;
		int c=0;
		int l1 = xml_frame_element.getAttributeCount();
		for(;c<l1;c++) {
			name = xml_frame_element.getAttributeName(c);
			value = xml_frame_element.getAttributeValue(c);
			if(readAttribute(name, value)) continue;
			if(name.compareTo("regLabel") == 0) {
				int idx = LocaleLookup.indexOfLocale(regiontable_array, value, 0);
				if(idx == -1) {
					throw new IllegalArgumentException("createFrameData(): Invalid image region label - " + value);
				}
				imageregiondata = regiontable_array[idx];
			} else  if(name.compareTo("anchor") == 0) {
				anchor = G2DUtil.parseAnchor(value);
			} else  if(name.compareTo("transform") == 0) {
				transform = G2DUtil.parseTransform(value);
			} else {
				throw new IllegalArgumentException("XmlDataFrame(): Invalid attribute in XML: " + name);
			}
		}

		// A region given as attribute makes a single-region frame.
		if(imageregiondata != null) {
			DrawRegionData drawregiondata = new DrawRegionData();
			drawregiondata.configureRegion(imageregiondata, Integer.MIN_VALUE, Integer.MIN_VALUE, anchor, transform);
			setSingleRegion(drawregiondata);
		} else {
			// No region specified. Read in attached regions collection.
			allocateRegions(DrawRegionData.readDrawRegions(xml_frame_element, regiontable_array));
		}
	}

	//! Retrieves the number of regions in this frame
	public int getRegionCount () { return regions.length; }

	//! Retrieves a pointer to the region at the given index
	public DrawRegionData getRegion (int index) { return regions[index]; }
}
