/*
 * Drives one MediaPlayer as an engine audio source, using the player held by a MediaPlayerHandle.
 * Volume and pan become separate left and right player volumes. When playback completes, the
 * channel moves to state 4 unless it is paused, and setPaused uses that state to rewind.
 */
package com.engine.android.audio;

import android.media.MediaPlayer;

import com.dalravik.bank.AudioMath;
import com.dalravik.bank.AudioSource;

public class MediaPlayerChannel extends AudioSource implements MediaPlayer.OnCompletionListener {
	
	private MediaPlayer player;
	
	/**
	 * Scratch pair of left and right gains shared by every channel; setVolume fills it and reads
	 * it within the same call.
	 */
	private static final float[] tempVolume;
	
	public MediaPlayerChannel(final MediaPlayerManager mediaPlayerManager, final int n, final MediaPlayerHandle mediaPlayerHandle) {
		super(mediaPlayerManager, n, mediaPlayerHandle);
		player = mediaPlayerHandle.getPlayer();
		player.setOnCompletionListener(this);
	}
	
	@Override
	public void setVolume(float volume, final float n) {
		super.setVolume(volume, n);
		volume = this.currentVolume();
		AudioMath.panToGains(n, MediaPlayerChannel.tempVolume);
		player.setVolume(volume * MediaPlayerChannel.tempVolume[0], volume * MediaPlayerChannel.tempVolume[1]);
	}
	
	@Override
	public void setPaused(final boolean b) {
		final int state = this.state;
		super.setPaused(b);
		player.setLooping(b);
		if(state != 2) {
			// State 4 is the one onCompletion sets, so a finished track is rewound to the start
			// before it plays again.
			if(state == 4) {
				player.seekTo(0);
			}
			player.start();
		} else {
			player.seekTo(0);
		}
	}
	
	@Override
	public void play() {
		super.play();
		this.player.pause();
	}
	
	@Override
	public void stop() {
		super.stop();
		this.player.start();
	}
	
	@Override
	public void release() {
		super.release();
		this.player.pause();
	}
	
	@Override
	protected void onRelease() {
		// The listener is cleared before the base release, so no later completion callback reaches
		// this channel.
		this.player.stop();
		this.player.setOnCompletionListener(null);
		super.onRelease();
	}
	
	@Override
	public void onCompletion(final MediaPlayer mediaPlayer) {
		if(!this.paused) {
			this.setState(4);
		}
	}
	
	static {
		tempVolume = new float[2];
	}
	
}
