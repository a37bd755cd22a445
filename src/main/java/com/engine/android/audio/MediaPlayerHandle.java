/*
 * Wraps a MediaPlayer as a RenderState owned by an audio manager and releases the player after the
 * base release has run.
 */
package com.engine.android.audio;

import android.media.MediaPlayer;

import com.dalravik.bank.AudioManager2;
import com.dalravik.bank.RenderState;

public class MediaPlayerHandle extends RenderState {
	
	private final MediaPlayer player;
	
	protected MediaPlayerHandle(final AudioManager2 audioManager, final MediaPlayer player) {
		super(audioManager);
		this.player = player;
		setFlag(32);
	}
	
	public final MediaPlayer getPlayer() {
		return player;
	}
	
	@Override
	protected void onRelease() {
		super.onRelease();
		player.release();
	}
	
}
