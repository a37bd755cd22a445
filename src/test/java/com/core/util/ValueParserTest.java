/*
 * Checks that parseValue reads text as the sample's type: numbers are parsed, a String sample
 * comes back itself without the text, an unhandled type such as Boolean gives null, and bad number
 * text throws.
 */
package com.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ValueParserTest {

	@Test
	public void parsesTextIntoTheSampleType() {
		assertEquals(Integer.valueOf(42), ValueParser.parseValue("42", Integer.valueOf(0)));
		assertEquals(Double.valueOf(2.5), ValueParser.parseValue("2.5", Double.valueOf(0)));
		String sample = "sample";
		assertSame(sample, ValueParser.parseValue("ignored", sample));
		assertNull(ValueParser.parseValue("1", Boolean.TRUE));
	}

	@Test(expected = NumberFormatException.class)
	public void badNumberTextThrows() {
		ValueParser.parseValue("x", Long.valueOf(0));
	}
}
