/*
 * Parsed shape list: createChild turns each shapeData3D tag into a ShapeEntry named by its shapeID
 * attribute and returns null for other tags. size and getEntry read the private entries list,
 * which addEntry fills with one entry only while it is empty; ShapeTable creates one modifier per
 * entry.
 */
package com.b.e.modifier.shape;

import com.util.array.ObjectList;
import com.b.e.modifier.Named;
import com.b.e.xmlobject.XmlElement;
import com.app.engine.xml.pull.util.XmlUtils;

import org.xmlpull.v1.XmlPullParser;

public class ShapeDataList extends XmlElement
{
	public final int size()
	{	return entries.size(); }

	public final ShapeEntry getEntry(int i)
	{	return (ShapeEntry)entries.get(i); }

	@Override
	protected Object createChild(XmlPullParser parser, String tag, Object data)
	{	return parseShapeData(parser, tag, data); }

	protected Object parseShapeData(XmlPullParser parser, String tag, Object data)
	{
		if(tag.equals("shapeData3D"))
			return new ShapeEntry(parser);

		return null;
	}

	class ShapeEntry extends XmlElement implements Named
	{
		/**
		 * Builds the fallback entry that addEntry adds when the list has none.
		 */
		public ShapeEntry(String name)
		{	shapeId=name; }

		public ShapeEntry(XmlPullParser parser)
		{	shapeId=XmlUtils.getAttributeValue(parser, "shapeID"); }

		@Override
		public final String getName()
		{ return shapeId; }

		@Override
		protected Object createChild(XmlPullParser parser, String tag, Object data)
		{ return null; }

		private String shapeId;
	}


	/**
	 * Adds an entry only if the list is empty.
	 * @param name
	 */
	public void addEntry(String name)
	{
		if(size()==0)
		{
			ShapeEntry entry=new ShapeEntry(name);

			entries.add(entry);
		}
	}

	private ObjectList entries=new ObjectList();
}
