/*
 * Connects the audio mixer to Android audio focus. It builds a MediaPlayerManager for the base
 * mixer, requests focus when constructed and in onPause, and abandons it in reset and onReset.
 * Focus changes reported by the system are passed on to setVolumeBank.
 */
package com.engine.android.audio;

import android.content.Context;
import android.media.AudioManager;

import com.b.e.engine.GameEngine;
import com.dalravik.bank.AudioMixer;
import com.b.e.props.PropertyBag;

public class AudioFocusController extends AudioMixer implements AudioManager.OnAudioFocusChangeListener {
	
	private final AudioManager audioManager;
	
	private boolean focusHeld;
	
	public AudioFocusController(final GameEngine gameEngine, final Context context) {
		super(new MediaPlayerManager(gameEngine, context));
		audioManager = (AudioManager) context.getSystemService("audio");
		this.requestFocus(true);
	}
	
	@Override
	protected void reset() {
		super.reset();
		this.requestFocus(false);
	}
	
	@Override
	protected void defineSettings(final PropertyBag propertyBag) {
		super.defineSettings(propertyBag);
		propertyBag.putBoolean("supportAudio", true);
		propertyBag.putBoolean("supportAudioVolume", true);
	}
	
	protected boolean requestFocus(final boolean b) {
		if(b != focusHeld) {
			boolean focusHeld = false;
			if(b) {
				// Stream 3 is STREAM_MUSIC and 1 is AUDIOFOCUS_GAIN. Only a result of 1 (granted)
				// marks focus as held, so a refused request is tried again on the next call, while
				// a release always leaves the field false.
				if(audioManager.requestAudioFocus(this, 3, 1) == 1){
					focusHeld = true;
				}
			} else {
				audioManager.abandonAudioFocus(this);
			}
			this.focusHeld = focusHeld;
		}
		return this.focusHeld;
	}
	
	@Override
	protected void onReset() {
		super.onReset();
		this.requestFocus(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.requestFocus(true);
	}
	
	@Override
	public void onAudioFocusChange(final int n) {
		switch(n) {
			// Permanent loss (-1) and transient loss (-2) pass false to setVolumeBank, a gain (1)
			// passes true, and any other code is ignored.
			case -1:
			case -2:
				this.setVolumeBank(false);
				break;
			case 1:
				this.setVolumeBank(true);
				break;
		}
	}
}
