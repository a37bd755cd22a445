/*
 * Contract for objects exposing an int flags word, which BitUtils' matching helpers read.
 */
package com.app.bits;

public interface Flags {

	int getFlags();
}
