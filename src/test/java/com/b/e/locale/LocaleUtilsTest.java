/*
 * Checks LocaleUtils: the supported list splits into codes in its own order, firstSupported falls
 * back from a full tag to its language, and locale codes are validated and packed into a hash and
 * back.
 */
package com.b.e.locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LocaleUtilsTest {

	@Test
	public void theGameOffersItsLanguagesAsOneList() {
		String[] locales = LocaleUtils.splitLocales(LocaleUtils.supportedLocales());
		assertArrayEquals(new String[] {"en", "fr", "de", "es", "pt"}, locales);
	}

	@Test
	public void choosesTheMostSpecificSupportedLocale() {
		String[] supported = {"en", "fr", "fr-CA"};
		assertEquals("fr-CA", LocaleUtils.firstSupported(supported, "fr-CA"));
		assertEquals("fr", LocaleUtils.firstSupported(supported, "fr-FR"));
		// Neither de-DE nor its language de is listed, so nothing is found.
		assertNull(LocaleUtils.firstSupported(supported, "de-DE"));
	}

	@Test
	public void validatesAndPacksLocaleCodes() {
		assertTrue(LocaleUtils.isValidLocale("en_US"));
		// An upper-case language with a lower-case region is rejected, as is a three-letter
		// language.
		assertFalse(LocaleUtils.isValidLocale("EN-us"));
		assertFalse(LocaleUtils.isValidLocale("eng"));
		assertEquals("en-US", LocaleUtils.localeFromTag(LocaleUtils.localeHash("en-US")));
		assertEquals("en", LocaleUtils.localeFromTag(LocaleUtils.localeHash("en")));
	}
}
