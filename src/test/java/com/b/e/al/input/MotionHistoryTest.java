package com.b.e.al.input;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MotionHistoryTest {

	// A clock time whose low 32 bits are negative, as System.currentTimeMillis() has from
	// 2026-12-16 17:56 UTC for 24.8 days.
	private static final long NOW = 1797575142698L;

	@Test
	public void aReleaseWithNoPressSinceTheResetIsNotAShortGesture() {
		// After an input reset (a new screen) the release of a press made before it has no start:
		// it must not count as a quick tap on the new screen.
		MotionHistory history = new MotionHistory();
		history.resetHistory();
		history.addSample(32, 10, 10, NOW, 4);
		assertTrue(history.getDuration() > 250);
	}
}
