package com.example.image.region;

import com.b.e.tag.LocaleLookup;
import com.b.e.q.geom.Rect2D;
import com.b.e.view.RectUtils;
import com.b.e.xmlobject.XmlDataObject;
import com.core.util.Supplier;
import com.util.array.ObjectList;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Adds a drawing offset to an image region.
 * This is used primarily by the FrameData objects to specify multiple image regions
 * as part of a frame.
 */
public class DrawRegionData extends XmlDataObject {
	/**
	 * Supplies new instances to readChildList.
	 */
	private static final Supplier factory = new DrawRegionFactory();
	private ImageRegionData region;		//!< pointer to associated ImageRegion
	private int anchor;
	private int drawPosX;
	private int drawPosY;
	
	public static ObjectList readDrawRegions(XmlPullParser xmlpullparser, ImageRegionData[] imageRegions) 
		   	throws IOException, XmlPullParserException {
		// No container tag is given; "draw_region" children are read directly.
		return readChildList(xmlpullparser, factory, null, "draw_region", imageRegions, 8, 10);
	}

	//! Stores the image region associated with this draw region
	public void setRegion(ImageRegionData region) {
		this.region = region;
	}
	
	/**
	 * Computes the offset by placing a region of the given size at the anchor, then stores it. The
	 * transform is stored as the anchor.
	 */
	protected void setRegionFromSize (ImageRegionData animationregiondata, int anchor, int transform) {
		Rect2D animationDrawRect = new Rect2D();
		RectUtils.computeIntRect(0, 0, animationregiondata.getSizeX(),	animationregiondata.getSizeY(),
				anchor, transform, animationDrawRect);
		setRegionPlacement(animationregiondata, animationDrawRect.x, animationDrawRect.y, transform);
	}

	protected void setRegionPlacement(ImageRegionData region, int drawposx, int drawposy, int transform) {
		setRegion(region);
		// The transform value is stored in the anchor field.
		setAnchor(transform);
		setDrawPosX(drawposx);
		setDrawPosY(drawposy);
	}
	
	protected void configureRegion(ImageRegionData region, int drawposx, int drawposy, int anchor, int transform) {
        if(region == null) 
            throw new IllegalArgumentException("XmlDataDrawRegion.createFromXml(): No image region specified!");

        // Either an anchor or an explicit draw position may be given, not both.
        if(anchor == -1) {
            // With no anchor, unset coordinates are stored as Integer.MIN_VALUE.
            setRegionPlacement(region, drawposx, drawposy, transform);
        } else {
            if(drawposx == Integer.MIN_VALUE && drawposy == Integer.MIN_VALUE) {
            	setRegionFromSize(region, anchor, transform);
			} else {
				throw new IllegalArgumentException("XmlDataDrawRegion.createFromXml(): Anchor and drawPosX/Y are mutually exclusive!");
			}
        }
	}

	@Override
	public void readAttributes(XmlPullParser xmlpullparser, Object drawRegions) 
			throws IOException {
		int j = 0;
		ImageRegionData[] drawRegions_array = (ImageRegionData[])drawRegions;
		// -1 marks no anchor, and MIN_VALUE marks an unset position, as configureRegion expects.
		int anchor = -1;
		int tranform = 0;
		ImageRegionData imageregiondata = null;
		int posX = Integer.MIN_VALUE;
		int posY = Integer.MIN_VALUE;
		for(int count = xmlpullparser.getAttributeCount();j<count;j++) {
			String name = xmlpullparser.getAttributeName(j);
			String value = xmlpullparser.getAttributeValue(j);
			if(readAttribute(name, value)) continue;
			if (name.compareTo("regLabel") == 0) {
				int idx = LocaleLookup.indexOfLocale(drawRegions_array, value, 0);
				if(idx == -1) {
					throw new IOException("XmlDataDrawRegion.createFromXml(): Invalid image region label - " + value);
				}
				imageregiondata = drawRegions_array[idx];
			} else if (name.compareTo("anchor") == 0) {
				anchor = G2DUtil.parseAnchor(value);
			} else if (name.compareTo("transform") == 0) {
				tranform = G2DUtil.parseTransform(value);
			} else if (name.compareTo("drawPosX") == 0) {
				posX = Integer.parseInt(value);
			} else if (name.compareTo("drawPosY") == 0) {
				posY = Integer.parseInt(value);
			} else {
				throw new IllegalArgumentException("XmlDataDrawRegion(): Invalid attribute in XML: " + name);
			}
		}
		// A missing regLabel is rejected by configureRegion.
		configureRegion(imageregiondata, posX, posY, anchor, tranform);
	}

	//! Retrieves pointer to associated ImageRegion
	public ImageRegionData getRegion () { return region; }

	//! Stores anchor used for repositioning image when drawn
	public void setAnchor (int i) { anchor = i; }

	//! Stores drawPos.x value used for repositioning image when drawn
	public void setDrawPosX (int i) { drawPosX = i; }

	//! Stores drawPos.y value used for repositioning image when drawn
	public void setDrawPosY (int i) { drawPosY = i; }

	//! Retrieves anchor used for repositioning image when drawn
	public int getAnchor () { return anchor; }

	//! Retrieves drawPos.x value used for repositioning image when drawn
	public int getDrawPosX () { return drawPosX; }

	//! Retrieves drawPos.y value used for repositioning image when drawn
	public int getDrawPosY () { return drawPosY; }
}
