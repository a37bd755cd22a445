/*
 * LogSink that writes each message as one line to standard output.
 */
package com.app.log;

public class ConsoleLogSink extends LogSink {

	@Override
	public void write(String s) {
		System.out.println(s);
	}

}
