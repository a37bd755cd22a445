/*
 * Checks UriUtils' string handling of scheme-prefixed paths: resolving a name against a folder and
 * an extension, splitting a path into its parts, and matching by the flag bits given to matchesAt.
 */
package com.b.e.aa.uri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UriUtilsTest {

	@Test
	public void resolvesNamesIntoFolderPathsWithExtension() {
		assertEquals("session:/global", UriUtils.resolvePath("session", "global", null));
		assertEquals("/global", UriUtils.resolvePath(null, "/global", null));
		assertEquals("res:/a.res", UriUtils.resolvePath("data", "res:/a.res", "res"));
		// A name that already has a scheme comes back unchanged, while a bare name gets the
		// folder's scheme and, having another extension, the given one appended after its own.
		assertEquals("data:/a.txt.res", UriUtils.resolvePath("data", "a.txt", "res"));
		assertEquals("levels/1.xml", UriUtils.getRelativePath("asset:/levels/1.xml"));
	}

	@Test
	public void splitsPathsIntoTheirParts() {
		assertNull(UriUtils.getExtension("dir.d/file"));
		assertEquals("png", UriUtils.getExtension("dir/file.png"));
		assertEquals("file", UriUtils.getBaseName("a:/dir/file.png"));
		assertNull(UriUtils.getFileName("dir/"));
		// A bare file name has the root as its parent; a parent keeps its trailing slash.
		assertEquals("/", UriUtils.getParentDirectory("file"));
		assertEquals("a/b/", UriUtils.getParentDirectory("a/b/c"));
		assertTrue(UriUtils.isRelative("session:/global"));
		assertFalse(UriUtils.isRelative("http://host/x"));
	}

	@Test
	public void matchesByFileNameSchemeAndExtensionFlags() {
		assertTrue(UriUtils.matchesAt("s:/dir/b.txt", "b", 2 | 4));
		assertTrue(UriUtils.matchesAt("s:/x", "X", 1 | 0x10));
		assertFalse(UriUtils.matchesAt("s:/x", "X", 1));
		assertTrue(UriUtils.matchesAt("abcdef", "abc", 8));
		assertFalse(UriUtils.matchesAt("abcdef", "abc", 0));
	}
}
