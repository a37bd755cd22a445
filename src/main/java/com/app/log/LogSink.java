/*
 * Destination for formatted log messages; Preconditions sends every log line here.
 */
package com.app.log;

public abstract class LogSink {

	public LogSink() {
		super();
	}

	public abstract void write(String s);

}
