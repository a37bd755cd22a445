/*
 * Record of one loaded SoundPool sample: its sound id, its resolved path, its parsed WAV header
 * and its duration in milliseconds, which is Integer.MIN_VALUE until set.
 */
package com.engine.android.audio;

import com.dalravik.bank.WavHeader;

class SoundEntry {
	
	public final String name;
	
	public WavHeader pageData;
	
	public final int id;
	
	public int duration;
	
	public SoundEntry(final int id, final String name) {
		duration = Integer.MIN_VALUE;
		this.id = id;
		this.name = name;
	}
}
