/*
 * Callback that receives strings one at a time from Sequence.forEach.
 */
package com.b.e.text;

public interface StringSink
{
	public void accept(String str);
}
