/*
 * Builds and parses resource paths that sit under one fixed ROOT, with an optional locale folder
 * between ROOT and the file name. ROOT comes out of resolvePath as "session:/global".
 */
package com.b.e.aa.cache;

import com.b.e.aa.uri.UriUtils;
import com.b.e.text.StringUtils;
import com.b.e.xmlobject.XmlConstants;

public class ResourcePaths {

	private static String RESOURCE_EXTENSION = "res";
	public final static String ROOT = UriUtils.resolvePath("session", "global", null);
	public final static String[] FALLBACK_LOCALES = XmlConstants.ROOT_TAGS;
	public final static String[] DEFAULT_FOLDERS = { RESOURCE_EXTENSION };

	public static String getPrivatePath(final String path) {
		return ROOT + "/_" + path;
	}

	public static String getResourcePath(final String name, final String locale) {
		final boolean noLocale = locale.compareTo("") == 0;
		String path;
		if (noLocale) {
			// Name "menu" gives ROOT + "/menu.res" here, and with locale "fr" it gives ROOT +
			// "/fr/menu.res" instead.
			path = ROOT + "/" + name + "." + RESOURCE_EXTENSION;
		} else {
			path = ROOT + "/" + locale + "/" + name + "." + RESOURCE_EXTENSION;
		}
		return path;
	}

	public static final void moveEmptyToFront(final String[] lines) {
		final int emptyLoc = StringUtils.indexOfString(lines, "");
		// Only the first empty string is moved, and it is swapped with the element at index 0.
		if (emptyLoc != -1 && emptyLoc != 0) {
			final String temp = lines[0];
			lines[0] = lines[emptyLoc];
			lines[emptyLoc] = temp;
		}
	}

	public static String getLocaleFromPath(final String path) {
		final String locPrefix = ROOT + "/";
		final int localeStart = path.indexOf(locPrefix) + locPrefix.length();
		final int localeStop = path.indexOf('/', localeStart);
		// Returns "" when no slash follows ROOT + "/", which is the form getResourcePath produces
		// for an empty locale.
		if (localeStop == -1) {
			return "";
		}
		// The whole segment is read, so a locale such as "en_US" comes back as "en_US".
		return path.substring(localeStart, localeStop);
	}
}
