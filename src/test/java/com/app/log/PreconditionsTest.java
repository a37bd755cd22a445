/*
 * Checks that Preconditions sends its formatted log lines to the logger set on it, here Android's
 * log as Robolectric's ShadowLog records it, and that a failed assertion throws
 * IllegalStateException carrying the formatted text.
 */
package com.app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Log;

import com.game.platform.log.AndroidLogger;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PreconditionsTest {

	@After
	public void restoreSink() {
		// The logger is set through a static method, so each test puts the console sink back to
		// keep the Android logger from carrying over into later tests.
		Preconditions.setLogger(new ConsoleLogSink());
	}

	@Test
	public void logLinesReachAndroidLogThroughTheSink() {
		Preconditions.setLogger(new AndroidLogger());
		Preconditions.log("Game", "start", "ready");
		Preconditions.log("Game", "stop", null);

		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("LoggaAndroid");
		assertEquals(2, items.size());
		assertEquals(Log.DEBUG, items.get(0).type);
		assertEquals("Game.start(): ready", items.get(0).msg);
		// A null message drops the colon and the text after the method name.
		assertEquals("Game.stop()", items.get(1).msg);
	}

	@Test
	public void failedAssertionThrowsWithItsMessage() {
		Preconditions.checkAssertion("Game", "load", "no level", true);
		try {
			Preconditions.checkAssertion("Game", "load", "no level", false);
			fail();
		} catch (IllegalStateException e) {
			assertEquals("Game.load(): Assertion failed: no level", e.getMessage());
		}
		try {
			Preconditions.checkAssertion("Game", "load", false);
			fail();
		} catch (IllegalStateException e) {
			assertEquals("Game.load(): Assertion failed!", e.getMessage());
		}
	}
}
