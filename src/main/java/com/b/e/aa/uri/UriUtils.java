/*
 * Offers static helpers for paths of the form "scheme:/folder/name.ext". Some helpers find the
 * extension, file name, parent or scheme of a path. Others build a path from its parts and test
 * whether a path matches a name. Several helpers call charAt(0) and so expect a non-empty string.
 */
package com.b.e.aa.uri;

public abstract class UriUtils {

	private static String SCHEME_SEPARATOR = ":/";

	public static int indexOfExtensionDot(final String name) {
		int extOfs = name.lastIndexOf('.');
		final int sep = name.lastIndexOf('/');
		if (extOfs == -1) {
			return -1;
		}
		// a dot inside a folder name is no extension
		if (sep != -1 && extOfs <= sep) {
			return -1;
		}
		return extOfs;
	}

	public static String joinWithDot(final String first, final String second) {
		return first + "." + second;
	}

	public static String resolvePath(final String folder, final String name, final String extension) {
		String path = name;
		// A name that already has a colon keeps its scheme and is not given a leading slash. With
		// folder "session" and name "global", the result is "session:/global".
		if (path.indexOf(':') == -1) {
			if (path.charAt(0) != '/') {
				path = "/" + path;
			}
			if (folder != null) {
				if (folder != null && path.indexOf(':') == -1) {
					path = folder + ":" + path;
				}
			}
		}
		if (extension != null) {
			final String fileExt = getExtension(path);
			// The extension is appended only when it is absent, so "x.res" with "res" stays
			// "x.res".
			if (fileExt == null || !fileExt.equals(extension)) {
				path = joinWithDot(path, extension);
			}
		}
		return path;
	}

	public static String build(final String scheme, final String name, final String extension) {
		return resolvePath(scheme, name, extension);
	}

	// flags: 1 skips the scheme, 2 uses the file name only, 4 drops the extension,
	// 8 compares only the length of other, 0x10 ignores case
	public static boolean matchesAt(final String path, final String other, final int flags) {
		int pathLen = path.length();
		int startIndex = 0;
		if ((flags & 2) != 0) {
			final int slash = path.lastIndexOf('/');
			if (slash != -1) {
				startIndex = slash + 1;
				pathLen -= startIndex;
			}
		}
		else if ((flags & 1) != 0) {
			final int colon = path.indexOf(':');
			if (colon != -1) {
				startIndex = colon + SCHEME_SEPARATOR.length();
				pathLen -= startIndex;
			}
		}
		if ((flags & 4) != 0) {
			final int extIndex = indexOfExtensionDot(path);
			if (extIndex != -1) {
				// With "a:/dir/file.txt", "file" and flags 2, 4 and 8, startIndex is 7. pathLen
				// drops from 8 to 4, and the 4-character compare from index 7 returns true.
				pathLen -= (pathLen + startIndex - extIndex);
			}
		}
		final int otherLen = other.length();
		if (otherLen > pathLen) {
			return false;
		}
		return path.regionMatches((flags & 0x10) != 0, startIndex, other, 0,
		        (flags & 8) != 0 ? otherLen : pathLen);
	}

	public static String getExtension(final String name) {
		final int extOfs = indexOfExtensionDot(name);
		if (extOfs == -1) {
			return null;
		}
		return name.substring(extOfs + 1);
	}

	public static String getFileName(final String name) {
		final int separatorIndex = name.lastIndexOf('/');
		if (separatorIndex == -1) {
			return name;
		}
		if (separatorIndex == name.length() - 1) {
			return null;// path ends with a separator
		}
		return name.substring(separatorIndex + 1);
	}

	public static String getBaseName(final String name) {
		String fileName = getFileName(name);
		if (fileName != null) {
			int extIndex = fileName.lastIndexOf('.');
			if (extIndex != -1) {
				// Only the last dot is cut, so "dir/a.b.c" gives "a.b".
				fileName = fileName.substring(0, extIndex);
			}
		}
		return fileName;
	}

	public static String getParentPath(final String name) {
		final int separatorIndex = name.lastIndexOf('/');
		if (separatorIndex == -1) {
			return null;
		}
		return name.substring(0, separatorIndex);
	}

	public static String getParentDirectory(final String name) {
		final String parent = getParentPath(name);
		if (parent == null) {
			return "/";
		} else {
			return parent + '/';
		}
	}

	public static boolean isRelative(final String path) {
		// A single-slash form such as "session:/global" counts as relative.
		return path.indexOf("://") == -1;
	}

	public static String getScheme(final String path) {
		final int colonIndex = path.indexOf(':');
		if (colonIndex != -1) {
			return path.substring(0, colonIndex);
		}
		return null;
	}

	public static String stripScheme(final String path) {
		String result = path;
		final int colonIndex = path.indexOf(':');
		if (colonIndex != -1) {
			// Everything up to and including the first colon is dropped, and any leading slash is
			// kept for getRelativePath to remove.
			result = path.substring(colonIndex + 1);
		}
		return result;
	}

	public static String getRelativePath(final String path) {
		final String normalPath = stripScheme(path);
		if (normalPath.charAt(0) == '/') {
			return normalPath.substring(1);
		}
		return normalPath;
	}
}
