/*
 * Loads asset audio into MediaPlayer instances and builds the engine's audio objects from numeric
 * type codes. load prepares each player asynchronously and links it to its ResourceEntry with
 * putEntry. onPrepared and onError then use findEntry to look the entry up and report the result.
 */
package com.engine.android.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.b.a.resources.assets.AssetUtils;
import com.b.e.resource.ResourceEntry;
import com.b.e.engine.GameEngine;
import com.dalravik.bank.RenderState;
import com.dalravik.bank.StreamedAudioManager;

import java.io.IOException;

public class MediaPlayerManager extends StreamedAudioManager implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	
	private Context context;
	
	protected MediaPlayerManager(final GameEngine gameEngine, final Context context) {
		super(gameEngine);
		this.context = context;
	}
	
	@Override
	protected Object createInstance(final int n, final int n2, final Object o) {
		Object o2 = null;
		// 1402 wraps a MediaPlayer in a MediaPlayerHandle. 1401 with n2 of 1 builds a
		// SoundPoolAudio whose channel count is the Integer in o. 1400 builds a MediaPlayerChannel
		// for a handle. Any other code, including 1401 with a different n2, falls through to the
		// base class.
		switch(n) {
			case 1402:
				o2 = new MediaPlayerHandle(this, (MediaPlayer) o);
				break;
			case 1401:
				if(n2 == 1) {
					final int intValue = (Integer) o;
					o2 = new SoundPoolAudio(this, getRoot(), intValue);
				}
				break;
			case 1400:
				o2 = new MediaPlayerChannel(this, n2, (MediaPlayerHandle) o);
				break;
		}
		if(o2 == null) {
			o2 = super.createInstance(n, n2, o);
		}
		return o2;
	}
	
	@Override
	public void load(final ResourceEntry resourceEntry) {
		try {
			final String updateAll = resourceEntry.updateAll();
			final AssetFileDescriptor openAssetFd = AssetUtils.openAssetFd(context, updateAll);
			
			final MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(openAssetFd.getFileDescriptor(), openAssetFd.getStartOffset(), openAssetFd.getLength());
			openAssetFd.close();
			
			final RenderState mediaPlayerHandle = (RenderState) createSubtype(1402, mediaPlayer);
			putEntry(resourceEntry, mediaPlayer);
			// Listeners are set before prepareAsync so the callbacks reach this manager. The entry
			// first receives event 1 with the handle and later event 0, from onPrepared or
			// onError.
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.prepareAsync();
			resourceEntry.handleEvent(1, mediaPlayerHandle);
		} catch(IOException ioException) {
			resourceEntry.handleEvent(0, (Object) null);
		}
	}
	
	protected final Context getAndroidContext() {
		return context;
	}
	
	@Override
	public boolean onError(final MediaPlayer obj, final int what, final int extra) {
		findEntry(obj).handleEvent(0, (Object) null);
		// Returning true marks the error as handled, so the player does not go on to call a
		// completion listener.
		return true;
	}
	
	@Override
	public void onPrepared(final MediaPlayer mediaPlayer) {
		final ResourceEntry value = findEntry(mediaPlayer);
		final RenderState target = (RenderState) value.onCleared();
		if(target != null) {
			// getDuration gives milliseconds, or -1 when the player cannot report a duration.
			target.setRefCount(mediaPlayer.getDuration());
		}
		value.handleEvent(0, target);
	}
	
}
