/*
 * Checks FlagSet's bit operations: setting and clearing masks, the all-bits and any-bit tests, and
 * that the copy constructor takes a snapshot that later clearing of the original leaves alone.
 */
package com.app.bits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FlagSetTest {

	@Test
	public void setsClearsAndTestsFlags() {
		FlagSet set = new FlagSet() {
		};
		set.getEntryData(0x1 | 0x4);
		set.releaseEntry(0x8, true);
		set.releaseEntry(0x1, false);
		// 0x5 is set, adding 0x8 gives 0xD, and clearing 0x1 leaves 0xC.
		assertEquals(0xC, set.getFlags());

		assertTrue(set.getLoader(0xC));
		assertFalse("all bits must be set", set.getLoader(0x6));
		assertTrue(set.getLoader(0));
		assertTrue(set.hasAnyFlag(0x6));
		assertFalse(set.hasAnyFlag(0x3));

		FlagSet copy = new FlagSet(set) {
		};
		set.findLoader(0xC);
		assertEquals(0, set.getFlags());
		assertEquals(0xC, copy.getFlags());
	}
}
