/*
 * Resolves integer keys to localized text by searching a list of CatalogData chains. It also acts
 * as loader and processor for three resource types: 5 is parsed by ResourceFile, 6 becomes
 * CatalogData, and 7 is a space-separated line of fields. addLocale and its aliases record
 * resource names and set dirty. resolveIds then loads a type-5 resource per name into ids. process
 * reads ids in that same order, writes each ResourceFile to the bank, and builds one chain per
 * set, so resolveIds has to run before process. setLocale notifies registered LocaleListeners and
 * marks the catalog dirty.
 */
package com.b.e.aa.cache;

import com.b.e.resource.EntryListener;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceEntry;
import com.b.e.resource.ResourceLoader;
import com.b.e.resource.ResourceProcessor;
import com.b.e.resource.ResourceUtil;
import com.b.e.aa.b.resource.ResourceFile;
import com.b.e.tag.StringTable;
import com.b.e.locale.LocaleListener;
import com.b.e.locale.LocaleUtils;
import com.b.e.text.StringUtils;
import com.util.array.ObjectList;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ResourceCatalog implements EntryListener, ResourceLoader, ResourceProcessor,
		StringTable {
	private ResourceBank source;
	private String locale;
	private CatalogData[] entries;
	private int flags;
	private int[] ids;
	private String[] locales = { "en" };
	/**
	 * Set when the name list or the locale changes; process rebuilds entries only while it is set.
	 */
	private boolean dirty;
	private ObjectList fallbackLocales = new ObjectList(4, 4);
	private ObjectList listeners;
	private static ResourceCatalog instance;

	public ResourceCatalog(final ResourceBank source) {
		this.source = source;
		this.listeners = new ObjectList(4, 4);
		this.setFlags(0);
		instance = this;
	}

	private byte[] encodeValue(final int restype, final Object value) {
		byte[] result = null;
		switch (restype) {
		case 6:
			// A catalog is saved as the exact blob it was parsed from.
			final CatalogData cd = (CatalogData) value;
			result = cd.getRaw();
			break;
		case 7:
			result = encodeLine((String[]) value);
			break;

		default:
			break;
		}
		return result;
	}

	protected static String[] parseLine(final byte[] value) {
		String[] result = null;

		try {
			final String line = new String(value, "UTF-8");
			result = StringUtils.split(line, ' ', false);
			// Reverses encodeLine, which writes an empty first field as two double-quote
			// characters.
			if (result[0].compareTo("\"\"") == 0) {
				result[0] = "";
			}
		} catch (final UnsupportedEncodingException e) {
		}

		return result;
	}

	public static byte[] encodeLine(final String[] fields) {
		String line = StringUtils.joinWithChar(fields, ' ');
		if (fields[0].compareTo("") == 0) {
			// Without this marker an empty first field would not survive the round trip through
			// parseLine.
			line = "\"\"" + line;
		}
		byte[] result = null;
		try {
			result = line.getBytes("UTF-8");
		} catch (final UnsupportedEncodingException e) {
		}
		return result;
	}

	@Override
	public final int getFlags() {
		return flags;
	}

	protected CatalogData findEntry(final String name, final String locale) {
		// loadLines never returns null, so an absent lines resource reaches matchingPrefixes as an
		// empty array.
		final String[] partialLocales = LocaleUtils.matchingPrefixes(loadLines(name), locale);
		CatalogData first = null;
		if (partialLocales != null) {
			CatalogData ce = null;
			for (int i = 0; i < partialLocales.length; i++) {
				final String path = ResourcePaths.getResourcePath(name, partialLocales[i]);
				final CatalogData bigCe = (CatalogData) source.getResource(path, 6);
				if (first == null) {
					first = bigCe;
				}
				if (ce != null) {
					// Each catalog's parent is the one found for the next prefix. A miss in the
					// first catalog therefore falls back through the later ones in order.
					ce.setParent(bigCe);
				}
				ce = bigCe;
			}
		}
		return first;
	}

	protected Object decodeValue(final int restype, final String path, final byte[] value) {
		Object result = null;
		switch (restype) {
		case 6:
			final String locale = ResourcePaths.getLocaleFromPath(path);
			result = new CatalogData(path, locale, value);
			break;
		case 7:
			result = parseLine(value);
			break;
		case 5:
			result = ResourceFile.parse(value);
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public final String getName(final int key) {
		String result = null;
		// This one key always yields null.
		if (key != 589505315) {
			final int size = entries != null ? entries.length : 0;
			if (size > 0) {
				// prefer the most specific locale, stop at an exact match
				CatalogData.Match selection2 = null;
				// The scan runs from the last entry to the first and keeps the match whose locale
				// string is longest. With entries at 0 and 1 whose matches report locales "" and
				// "en", and current locale "en", index 1 is taken and the loop stops. On equal
				// lengths the match seen first, the later index, is kept.
				for (int i = size - 1; i >= 0; i--) {
					final CatalogData ce = entries[i];
					final CatalogData.Match selection = ce.find(key);
					if (selection != null) {
						if (selection2 == null
								|| selection.matchLocale.length() > selection2.matchLocale.length()) {
							selection2 = selection;
							if (selection.matchLocale.equals(locale)) {
								break;
							}
						}
					}
				}
				if (selection2 != null) {
					result = selection2.text;
				}
			}
		}
		return result;
	}

	// mode: 1 returns null for a missing key, 2 upper case, 4 lower case
	@Override
	public String getNameFor(final int key, final int mode) {
		final String str = getName(key);
		String result;
		if (str == null) {
			// Without bit 1 a missing key becomes "#ERR#". When bits 2 and 4 are both set, upper
			// case wins.
			if ((mode & 1) != 0) {
				result = str;
			} else {
				result = "#ERR#";
			}
		} else if ((mode & 2) != 0) {
			result = str.toUpperCase();
		} else if ((mode & 4) != 0) {
			result = str.toLowerCase();
		} else {
			result = str;
		}
		return result;
	}

	@Override
	public void load(final ResourceEntry entry) throws IOException {
		final int restype = ResourceUtil.getResourceType(entry.getBasePath());
		final ResourceLoader inner = source.getLoader(restype);
		// Registering as listener routes the inner loader's results through onEvent, where they
		// are decoded by type.
		entry.setListener(restype, this);
		inner.load(entry);
	}

	@Override
	public void onEvent(final ResourceEntry entry, final int eventType, Object value) {
		// 0 carries the loaded data, 2 is passed on unchanged
		switch (eventType) {
		case 0: {
			if (value != null) {
				byte[] source;
				if (value instanceof String) {
					// String payloads are turned into bytes with the platform default charset
					// before decoding.
					source = ((String) value).getBytes();
				} else {
					source = (byte[]) value;
				}
				// getBasePath supplies the type and updateAll supplies the path that decodeValue
				// receives.
				final int restype = entry.getBasePath();
				final String name = entry.updateAll();
				value = decodeValue(restype, name, source);
			}
			entry.handleEvent(0, value);
		}
			break;
		case 2:
			entry.handleEvent(2, value);
			break;
		default:
			break;
		}
	}

	@Override
	public void save(final ResourceEntry entry, final Object value) throws IOException {
		final ResourceLoader inner = source.getLoader(0);
		byte[] ba;
		// For types other than 6 and 7, encodeValue returns null, and that null is what reaches
		// the inner loader.
		ba = encodeValue(entry.getBasePath(), value);
		entry.setListener(0, this);
		inner.save(entry, ba);
	}

	@Override
	public void process(final ResourceBank rb) {
		if (dirty) {
			// dirty is cleared before rebuilding, so a change made while rebuilding is left for
			// the next call.
			dirty = false;
			final int localeCount = this.fallbackLocales.size();
			final ObjectList temp = new ObjectList(8, 8);
			for (int i = 0; i < localeCount; i++) {
				// ids[i] belongs to the i-th added name, which relies on resolveIds having run on
				// the same list.
				final ResourceFile file = (ResourceFile) source.fetchData(ids[i]);
				if (file != null) {
					file.writeTo(source);
					for (int j = 0; j < file.getSetCount(); j++) {
						final CatalogData ce = findEntry(file.getSet(j).getPath(), this.locale);
						temp.add(ce);
					}
				}
			}
			entries = new CatalogData[temp.size()];
			temp.copyInto(entries);
		}
	}

	public void addListener(final LocaleListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	/**
	 * The font manager follows the locale like any other listener.
	 */
	public void setFontManager(final LocaleListener fontManager) {
		addListener(fontManager);
	}

	/**
	 * Same as addLocale: the named resource file is loaded with the locale files.
	 */
	public void addResource(final String name) {
		addLocale(name);
	}

	/**
	 * Same as addLocale.
	 */
	public void selectCatalog(final String name) {
		addLocale(name);
	}

	/**
	 * Number of resource files added through addLocale.
	 */
	public final int count() {
		return fallbackLocales.size();
	}

	public void addLocale(final String locale) {
		// Adding a duplicate name changes nothing and does not mark the catalog dirty.
		if (!StringUtils.listContains(fallbackLocales, locale)) {
			fallbackLocales.add(locale);
			dirty = true;
		}
	}

	public void setLocales(final String[] locales) {
		this.locales = locales;
		final int listCount = listeners.size();
		for (int i = 0; i < listCount; i++) {
			final LocaleListener chl = (LocaleListener) listeners.get(i);
			chl.onLocalesLoaded(this.locales);
		}
	}

	public final String getLocale() {
		return locale;
	}

	@Override
	public final String getDefault(final int key) {
		// Forcing bit 1 makes a missing key return null instead of "#ERR#".
		return getNameFor(key, this.flags | 1);
	}

	@Override
	public final String lookup(final int key, final int mode) {
		return getNameFor(key, mode | this.flags);
	}

	public void resolveIds(final ResourceBank bank) {
		if (dirty) {
			final int localeCount = fallbackLocales.size();
			final int[] resIds = this.ids;
			// The id array is reallocated only when the number of names changed; otherwise it is
			// overwritten in place.
			if (resIds == null || resIds.length != localeCount) {
				this.ids = new int[localeCount];
			}
			for (int i = 0; i < localeCount; i++) {
				final String locale = (String) fallbackLocales.get(i);
				final int id = source.loadResource(locale, 5, 1);
				this.ids[i] = id;
			}
		}
	}

	public void setLocale(String locale) {
		if (locale == null) {
			locale = "en";
		}
		// This compares references, so listeners are notified unless the very same String object
		// is passed again. dirty is set either way.
		if (this.locale != locale) {
			this.locale = locale;
			final int listCount = listeners.size();
			for (int i = 0; i < listCount; i++) {
				final LocaleListener chl = (LocaleListener) listeners.get(i);
				chl.accept(locale);
			}
		}
		this.dirty = true;
	}

	public int getLocaleCount() {
		return locales.length;
	}

	/**
	 * Same as getLocaleCount.
	 */
	public int size() {
		return locales.length;
	}

	@Override
	public final String getDescription(final int key) {
		return getNameFor(key, this.flags);
	}

	@Override
	public final String get(final int key) {
		return getDescription(key);
	}

	@Override
	public final String fetchData(final int key) {
		return getDescription(key);
	}

	@Override
	public final String getString(final int key) {
		return getDescription(key);
	}

	@Override
	public final int getDefaultIndex() {
		return flags;
	}

	@Override
	public void clear() {
	}

	protected String[] loadLines(final String path) {
		final String activePath = ResourcePaths.getPrivatePath(path);
		String[] lines = (String[]) source.getResource(activePath, 7);
		if (lines == null) {
			lines = new String[0];
		}
		return lines;
	}

	public void setFlags(final int flags) {
		this.flags = flags;
	}

	public String[] getLocales() {
		return locales;
	}

	public String[] getSpecialKeys(final int restype) {
		String[] result = null;
		switch (restype) {
		case 5:
			// getDefaultName returns element 0 of these arrays: the first FALLBACK_LOCALES entry
			// for type 5 and "res" for type 6. Other types get null.
			result = ResourcePaths.FALLBACK_LOCALES;
			break;
		case 6:
			result = ResourcePaths.DEFAULT_FOLDERS;
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public boolean supportsType(final int restype) {
		return restype == 5 || restype == 6 || restype == 7;
	}

	@Override
	public String getDefaultName(final int restype) {
		final String[] defaultKeys = getSpecialKeys(restype);
		String result = null;
		if (defaultKeys != null) {
			result = defaultKeys[0];
		}
		return result;
	}
}
