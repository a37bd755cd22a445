/*
 * Operations on an indexed array of int bit words: set, clear and test mask bits.
 */
package com.app.bits;

public interface BitOps {

	void setBits(int index, int mask);
	
	void clearBits(int index, int flag);
	
	boolean testBits(int index, int mask, int op);

}
