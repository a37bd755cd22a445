package com.app.core.util;

/**
 * Converts samples between byte, short, int and float forms; each implementation sets its own
 * scaling rules.
 */
public interface SampleConverter {
	
	/** To Byte **/
	
	byte toByte(byte value);
	
	byte toByte(float value);
	
	byte toByte(int value);
	
	byte toByte(short value);
	
	/** To Short **/
	
	short toShort(byte value);
	
	short toShort(float value);
	
	short toShort(int value);
	
	short toShort(short value);
	
	/** To Int **/
	
	int toInt(byte value);
	
	int toInt(float value);
	
	int toInt(int value);
	
	int toInt(short value);
	
	/** Scale Up (integer -> int)

	 ->It scales the values up to the specified sample size**/
	
	int scaleUp(byte value);
	
	int scaleUp(float value);
	
	int scaleUp(int value);
	
	int scaleUp(short value);
	
	/** To Float **/
	
	float toFloat(byte value);
	
	float toFloat(float value);
	
	float toFloat(int value);
	
	float toFloat(short value);
	
	/** Shift Down (int -> int)

	 ->It is the counter-part of scaleUp, as it resizes a scaled sample back down**/
	
	int shiftDown(int value);
	
	/** Pass Through
	 Returns whatever is passed in.
	 @return value**/
	
	int passThrough(int value);
	
	/** Normalise **/
	
	float normalize(int value);
	
}
