/*
 * Reads a resource-list XML into ResourceNode sets through a pull parser, gives indexed access to
 * them, and copies each set's shipped asset data into a ResourceBank. parse must return a non-null
 * instance before writeTo is used. For every set, writeTo first saves the locale line at the set's
 * private path, then saves the table for each locale that line names at its resource path.
 */
package com.b.e.aa.b.resource;

import com.app.engine.xml.pull.util.XmlUtils;
import com.b.e.aa.cache.ResourcePaths;
import com.b.e.aa.uri.UriUtils;
import com.b.e.resource.ResourceBank;
import com.b.e.xmlobject.ResourceNode;
import com.b.e.xmlobject.XmlDataObject;
import com.core.util.Supplier;
import com.util.array.ObjectList;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * A list of resource sets read from XML, one empty "resource" element per set inside a
 * "resources" element:
 * <pre>&lt;resources&gt;&lt;resource path="..." resourceType="..."/&gt;&lt;/resources&gt;</pre>
 */
public class ResourceFile {

	/**
	 * Gives the reader a new ResourceNode for each resource element it meets.
	 */
	private static final Supplier FACTORY = new Supplier() {
		@Override
		public Object get() {
			return new ResourceNode();
		}
	};

	private final ObjectList sets;

	private ResourceFile(ObjectList sets) {
		this.sets = sets;
	}

	/**
	 * Reads the UTF-8 XML; returns null when it cannot be read.
	 */
	public static ResourceFile parse(byte[] data) {
		// Any exception from creating the parser, setting input or reading ends in null instead of
		// a throw; a null data array fails inside the try and also gives null.
		try {
			XmlPullParser parser = XmlUtils.createParser();
			parser.setInput(new ByteArrayInputStream(data), "UTF-8");
			// 0x2: step from each empty element's start tag to its end tag
			return new ResourceFile(XmlDataObject.readChildList(parser, FACTORY, "resources", "resource", null, 8, 0x2));
		} catch (Exception e) {
			return null;
		}
	}

	public int getSetCount() {
		return sets.size();
	}

	public ResourceNode getSet(int index) {
		return (ResourceNode) sets.get(index);
	}

	/**
	 * Writes every set where the catalog reads it, in the session (ResourcePaths.ROOT): its locale
	 * line and the table of each locale that the line lists, from the copies that ship under the
	 * same path in the assets (assets:/global/...).
	 */
	public void writeTo(ResourceBank bank) {
		for (int i = 0, n = sets.size(); i < n; i++) {
			String name = getSet(i).getPath();
			// Type 7 data is taken as the locale list (String[]); when the asset is missing, save
			// returns null and the per-locale loop does not run.
			String[] locales = (String[]) save(bank, ResourcePaths.getPrivatePath(name), 7);
			for (int j = 0; locales != null && j < locales.length; j++) {
				// Each listed locale's table is saved as type 6 under the same set name.
				save(bank, ResourcePaths.getResourcePath(name, locales[j]), 6);
			}
		}
	}

	private static Object save(ResourceBank bank, String path, int type) {
		// The asset to read is the target path with its scheme removed and "assets:" put in front.
		Object data = bank.getResource("assets:" + UriUtils.stripScheme(path), type);
		if (data != null) {
			int entry = bank.loadResource(path, type, 0);
			// 2 and 8: saved at once; then released, so that the catalog reads back what was saved
			bank.setEntryData(entry, data, 10);
			bank.releaseEntry(entry, false);
		}
		// Returns the asset data, or null when there was none and nothing was written.
		return data;
	}
}
