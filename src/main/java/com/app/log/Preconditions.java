/*
 * Static helpers that format messages as Class.method(): msg, then use them to throw runtime or IO
 * exceptions or write them to a LogSink. The LogSink is replaceable and starts as a
 * ConsoleLogSink.
 */
package com.app.log;

import java.io.IOException;

/**
 * Logging utilities
 */
public abstract class Preconditions {
	
	public static void checkAssertion(String cls, String method, boolean res) {
		checkAssertion(cls, method, null, res);
	}

	public static void checkAssertion(String cls, String method, String msg, boolean res) {
		if (!res) {
			// A false result throws IllegalStateException. The message reads "Assertion failed: x"
			// when msg is x, or "Assertion failed!" otherwise.
			throwIllegalState(cls, method, msg != null ? "Assertion failed: " + msg : "Assertion failed!");
		}
	}
	
	public static void logException(String cls, String method, Exception e) {
		logException(cls, method, e, true);
	}
	
	public static void logException(String cls, String method, Exception e, boolean printStack) {
		// Writes e.toString() through the current logger, then prints the stack trace via
		// printStackTrace if printStack is true.
		log(cls, method, e.toString());
		if (printStack) {
			e.printStackTrace();
		}
	}

	public static final void throwIoException(String cls, String method, String msg) throws IOException {
		// This is the only helper that throws a checked exception, so callers must catch or
		// declare IOException.
		throw new IOException(formatMessage(cls, method, msg));
	}

	public static final void throwIllegalState(String cls, String method, String msg) {
		throw new IllegalStateException(formatMessage(cls, method, msg));
	}

	public static final void throwIllegalArgument(String cls, String method, String msg) {
		throw new IllegalArgumentException(formatMessage(cls, method, msg));
	}

	public static final void throwUnimplemented(String cls, String method) {
		throwIllegalStateWithMessage(cls, method, "Unimplemented!");
	}

	public static final void throwIllegalStateWithMessage(String cls, String method, String msg) {
		throw new IllegalStateException(formatMessage(cls, method, msg));
	}

	public static String formatMessage(String cls, String method, String msg) {
		// Example: cls "Pool", method "flush" and msg "empty" give "Pool.flush(): empty"; a null
		// msg gives only "Pool.flush()".
		String res = cls + "." + method + "()";
		if (msg != null) {
			res = res + ": " + msg;
		}
		return res;
	}
	
	public static void log(String cls, String method, String msg) {
		logger.write(formatMessage(cls, method, msg));
	}

	private static LogSink logger;

	static {
		// Installs a console logger when the class loads, so log works before any setLogger call.
		setLogger(new ConsoleLogSink());
	}

	public static void setLogger(LogSink logger) {
		// Passing null here makes later log calls throw NullPointerException.
		Preconditions.logger = logger;
	}
}
