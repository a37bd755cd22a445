/*
 * Plays short samples through a SoundPool. findHandle resolves a path, loads the asset into the
 * pool and records its id and WAV duration in a SoundEntry. placeElementChecked then starts a
 * sample on the UI thread, placeElement adjusts a running stream and detachElement stops one.
 * Paths whose asset load failed go into a static list shared by all instances and are not loaded
 * again. start and reset pause the pool's streams, and stop resumes them.
 */
package com.engine.android.audio;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.framework.android.activity.ActivityHolder;
import com.b.a.resources.assets.AssetUtils;
import com.b.e.resource.ResourceBank;
import com.b.e.aa.uri.UriUtils;
import com.b.e.text.StringUtils;
import com.util.array.ObjectFactory;
import com.util.array.ObjectList;
import com.app.log.Preconditions;
import com.engine.core.io.BinaryReader;
import com.dalravik.bank.AudioManager2;
import com.dalravik.bank.AudioMath;
import com.dalravik.bank.PlacementListener;
import com.dalravik.bank.RenderElement;
import com.dalravik.bank.WavHeader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SoundPoolAudio extends RenderElement {
	
	private final Activity activity;
	
	/**
	 * Left and right gains written by AudioMath.panToGains; playSound and placeElement multiply
	 * the volume by them.
	 */
	private final float[] volumeBuffer;
	
	// Asset paths that failed to load
	private static final ObjectList sharedCache;
	
	private SoundPool soundPool;
	
	private int streamCount;
	
	private int firstStream;
	
	private ObjectList sounds;
	
	public SoundPoolAudio(final MediaPlayerManager mediaPlayerManager, final ResourceBank resourceBank, final int channels) {
		super(mediaPlayerManager, 1, resourceBank, channels);
		sounds = new ObjectList(32, 64, new ObjectFactory() {
			@Override
			public Object [] newArray(int size) {
				return new SoundEntry [size];
			}
		});
		activity = ((ActivityHolder) mediaPlayerManager.getEngine()).getActivity();
		// The channel count becomes the pool's maximum number of simultaneous streams, played on
		// the music stream type.
		soundPool = new SoundPool(channels, AudioManager.STREAM_MUSIC, 0);
		volumeBuffer = new float[2];
	}
	
	private WavHeader loadWavHeader(final String name, final Context context) throws IOException {
		WavHeader pageData = null;
		InputStream input = null;
		try {
			final AssetManager assets = context.getAssets();
			try {
				input = assets.open(AssetUtils.toAssetPath(name));
				if(input != null) {
					final BinaryReader reader = new BinaryReader(input);
					pageData = new WavHeader(reader);
					reader.close();
					
				}
			} catch(FileNotFoundException exception) {
				// A missing asset is handed to Preconditions.throwIoException, and the finally
				// block still closes any stream that was opened.
				Preconditions.throwIoException("AudioBankNative", "loadWAVHeader", exception.getMessage());
			}
		} finally {
			if(input != null) {
				input.close();
			}
		}
		return pageData;
	}
	
	private final int playSound(final int soundId, final float volume, final float pan, final int priority, final boolean looping, final PlacementListener placementListener) {
		// A loop count of -1 repeats forever and 0 plays once, at rate 1.0. The gains are whatever
		// volumeBuffer holds when this runs.
		final int streamId = soundPool.play(soundId, volume * volumeBuffer[0], volume * volumeBuffer[1], priority, looping ? -1 : 0, 1.0f);
		// SoundPool returns stream id 0 when playback fails, so the listener hears only about
		// streams that started.
		if(placementListener != null && streamId != 0) {
			placementListener.onPlacedChecked(this, streamId, soundId, volume, pan, priority, looping);
		}
		return streamId;
	}
	
	private SoundEntry findSound(final String url) {
		final SoundEntry[] soundEntries = (SoundEntry[]) sounds.getArray();
		for(int count = sounds.size(), index = 0; index < count; ++index) {
			final SoundEntry soundEntry = soundEntries[index];
			if(url.equals(soundEntry.name)) {
				return soundEntry;
			}
		}
		return null;
	}
	
	private SoundEntry findSoundById(final int soundId) {
		final SoundEntry[] soundEntries = (SoundEntry[]) sounds.getArray();
		for(int count = sounds.size(), index = 0; index < count; ++index) {
			final SoundEntry soundEntry = soundEntries[index];
			if(soundEntry.id == soundId) {
				return soundEntry;
			}
		}
		return null;
	}
	
	private void pauseAll() {
		soundPool.autoPause();
	}
	
	@Override
	public final int placeElementChecked(final int n, final float n2, final float n3, final int n4, final boolean b, final PlacementListener placementListener) {
		// Example: a requested volume of 0.5 at level 0.8 plays at 0.4. A product of 0, or NaN,
		// returns 0 without playing unless flag 16 is set.
		final float n5 = n2 * this.getLevel();
		if(!(n5 > 0.0f) && !this.hasFlag(16)) {
			return 0;
		}
		AudioMath.panToGains(n3, this.volumeBuffer);
		// Playback runs later on the UI thread, so the stream id is unknown here. The method
		// returns -1 at once, and the real id reaches the listener through onPlacedChecked.
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SoundPoolAudio.this.playSound(n, n5, n3, n4, b, placementListener);
			}
		});
		return -1;
	}
	
	@Override
	public final int placeElement(final int streamId, final float value, final float pan, final int priority, final PlacementListener onPlacedChecked) {
		final float level = this.getLevel();
		AudioMath.panToGains(pan, this.volumeBuffer);
		final float n = value * level;
		// Changes a stream that is already playing: the volume is scaled by the level and split by
		// pan, and the listener receives the scaled volume, not the requested one.
		this.soundPool.setVolume(streamId, n * this.volumeBuffer[0], n * this.volumeBuffer[1]);
		this.soundPool.setPriority(streamId, priority);
		if(onPlacedChecked != null) {
			onPlacedChecked.onPlaced(this, streamId, n, pan, priority);
		}
		return streamId;
	}
	
	@Override
	public int detachElement(final int streamId, final PlacementListener placementListener) {
		soundPool.stop(streamId);
		if(placementListener != null) {
			placementListener.onDetached(this, streamId);
		}
		return 0;
	}
	
	@Override
	public int findHandle(String path) {
		int loadedId = -1;
		String scheme = null;
		try {
			scheme = UriUtils.getScheme(path);
			String extension = UriUtils.getExtension(path);
			
			// When either part is missing, the path is rebuilt with resolvePath, taking a missing
			// extension from the owner's getDefaultName(10). A missing scheme only sets the local
			// "assets" value that the catch block checks.
			if(scheme == null || extension == null) {
				if(scheme == null) {
					scheme = "assets";
				}
				path = UriUtils.resolvePath(null, path, (extension == null) ? ((AudioManager2) this.getOwner()).getDefaultName(10) : extension);
			}
			
			// A path that failed before returns -1 at once, and a path already recorded returns
			// its existing id without loading again.
			if(StringUtils.listContains(sharedCache, path)) {
				return loadedId;
			}
			
			final SoundEntry sound = findSound(path);
			if(sound != null) {
				loadedId = sound.id;
				return loadedId;
			}
			
			final Context context = ((MediaPlayerManager) getOwner()).getAndroidContext();
			final AssetFileDescriptor fileDescriptor = AssetUtils.openAssetFd(context, path);
			loadedId = soundPool.load(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength(), 1);
			fileDescriptor.close();
			
			deactivate();
			setHandle(getHandle() + 1);
			
			final SoundEntry entry = new SoundEntry(loadedId, path);
			// If reading the header throws, the id from soundPool.load is still returned but no
			// SoundEntry is added, so a later call loads the path again.
			entry.pageData = loadWavHeader(path, context);
			entry.duration = entry.pageData.getDurationMillis();
			sounds.add(entry);
		} catch(IOException e) {
			// Only failures under the assets scheme are cached, so paths with other schemes are
			// tried again on the next call.
			if("assets".equals(scheme)) {
				sharedCache.add(path);
			}
		}
		return loadedId;
	}
	
	@Override
	public void onVolumeChanged(final float volume) {
		super.onVolumeChanged(volume);
		if(firstStream != 0) {
			for(int streamId = firstStream; streamId <= streamCount; ++streamId) {
				soundPool.setVolume(streamId, volume, volume);
			}
		}
	}
	
	@Override
	public void start() {
		super.start();
		pauseAll();
	}
	
	@Override
	public final int getValue(final int soundId) {
		final SoundEntry soundEntryById = findSoundById(soundId);
		if(soundEntryById == null) {
			// Integer.MIN_VALUE for an unknown id matches the value a SoundEntry holds before its
			// duration is set.
			return Integer.MIN_VALUE;
		}
		return soundEntryById.duration;
	}
	
	@Override
	public void stop() {
		super.stop();
		this.soundPool.autoResume();
	}
	
	@Override
	public void reset() {
		super.reset();
		this.soundPool.autoPause();
	}
	
	@Override
	protected void onRelease() {
		super.onRelease();
		this.soundPool.release();
		// The pool is set to null after release, so this object must not play or load anything
		// once onRelease has run.
		this.soundPool = null;
	}
	
	static {
		sharedCache = new ObjectList(16, 32);
	}
	
}
