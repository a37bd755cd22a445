/*
 * Checks argument parsing: a bare -name flag reads as "true" and an unseen one as "false",
 * -propertyInt:NAME=value gives an int, and an empty value or an unknown argument throws
 * IllegalArgumentException.
 */
package com.b.e.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommandLineOptionsTest {

	@Test
	public void readsFlagsAndIntegerProperties() {
		CommandLineOptions options = new CommandLineOptions(new String[] {"-v", "-propertyInt:CPU_RATING=3"});
		assertEquals("true", options.getStringValue("v"));
		assertEquals("false", options.getStringValue("?"));
		assertEquals(3, options.getIntValue("CPU_RATING"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void propertyWithoutValueIsRejected() {
		new CommandLineOptions(new String[] {"-propertyInt:CPU_RATING="});
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownArgumentIsRejected() {
		new CommandLineOptions(new String[] {"-fast"});
	}
}
